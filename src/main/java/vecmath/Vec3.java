package vecmath;

public final class Vec3 {

    public double x, y, z;

    public Vec3() {
        x = 0;
        y = 0;
        z = 0;
    }

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final double dot(Vec3 other) {
        return this.x * other.x + this.y * other.y + this.z * other.z;
    }

    public final double lengthSquared() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }

    public final Vec3 rotate(double cos, double sin) {
        double y_axis = cos * this.y - sin * this.z;
        double z_axis = sin * this.y + cos * this.z;
        return new Vec3(this.x, y_axis, z_axis);
    }
}
