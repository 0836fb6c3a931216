package vecmath;

public final class ArcCosTable {

    private final float[] values = new float[120000];
    private final double scale = values.length - 1;

    public ArcCosTable() {
        for (int i = 0, end = values.length; i < end; i++) {
            float f = (float) Math.acos(i / scale);
            values[i] = f;
        }
    }

    public final float lookup(double value) {
        if (value < -1 || value > 1) {
            return Float.NaN;
        }
        int i = (int) (value * scale);
        if (value < 0) {
            return 3.1415927F - values[-i];
        }
        return values[i];
    }
}
