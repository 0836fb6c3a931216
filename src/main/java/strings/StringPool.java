package strings;

import java.io.InputStream;

/**
 * Strings sit in one decoded table, each preceded by a length byte; an ID is the offset of its
 * first byte.
 */
public class StringPool
{
    // XOR-decoded string table
    static byte[] data;
    // Cached strings (slot chosen by the low byte of the string ID)
    static String[] cache = new String[256];
    // Cache keys (which string ID is in each cache slot)
    static int[] keys = new int[256];

    // Static initializer: load the encoded string table from resources
    static
    {
        try {
            // Create instance to get the class used for the resource lookup
            StringPool pool = new StringPool();
            
            // Get resource stream: loads "I.gif" relative to this class (encoded string data)
            InputStream in = pool.getClass().getResourceAsStream("" + ((char)'I')
                                                                 + (char)'.'
                                                                 + (char)'g'
                                                                 + (char)'i'
                                                                 + (char)'f');
            
            // Check if resource exists
            if (in != null) {
                // Read 3-byte length header
                int remaining = ((in.read() << 16) | (in.read() << 8) | in.read());
                
                // Allocate data array
                data = new byte[remaining];
                
                int offset = 0;
                int bytesRead;
                // XOR key for decoding (low byte of the length)
                byte key = (byte) remaining;
                
                byte[] buf = data;
                
                // Read and decode all data
                while(remaining != 0 && 
                      (bytesRead = in.read(buf, offset, remaining)) != -1) {
                    remaining -= bytesRead;
                    
                    // Decode chunk
                    for(int end = offset + bytesRead; offset < end; offset++) {
                        buf[offset] ^= key;
                    }
                }
                
                in.close();
            }
        } catch (Exception ex) {
            // Silent failure - the table stays unloaded if the resource can't be read
        }
    }

    // Lookup string by ID (synchronized, cached)
    public static final synchronized String lookup(int id)
    {
        // Map ID to cache slot (0-255)
        int slot = (id & 0xff);
        
        // Check cache
        if(keys[slot] != id) {
            // Cache miss - load from data
            keys[slot] = id;
            
            // If ID is negative, mask to 16 bits
            if(id < 0) {
                // The key keeps the original negative ID; only the table offset is masked.
                id &= 0xFFFF;
            }
            
            // Extract string: starts at `id`, length is byte at `id - 1`
            // Intern string for memory efficiency
            cache[slot] = new String(data, id, data[id-1] & 0xFF).intern();
        }
        
        // Return cached string
        return cache[slot];
    }
}
