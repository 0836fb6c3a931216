package vecmath;

public final class SineTable {

    private final float[] values = new float[50000];
    private final double maxIndex = values.length - 1;
    private final double scale = maxIndex / (Math.PI / 2);

    public SineTable() {
        for (int i = 0, end = values.length; i < end; i++) {
            float f = (float) Math.sin(i / scale);
            values[i] = f;
        }
    }

    public final float lookup(double angle) {
        if (angle > Math.PI / 2) {
            angle = Math.PI - angle;
        }
        int i = (int) (angle * scale);
        return values[i];
    }
}
