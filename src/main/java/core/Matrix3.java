/*
 * 3×3 double matrix that starts as identity, is built up by rotate and is applied to vectors by
 * transform. Since rotate composes with the current state, reset must come first to rebuild an
 * orientation from scratch.
 */
package core;

import vecmath.Vec3;

public final class Matrix3
{
    private double m00;
    private double m01;
    private double m02;
    private double m10;
    private double m11;
    private double m12;
    private double m20;
    private double m21;
    private double m22;

    public Matrix3()
    {
        reset();
    }

    public final void reset()
    {
        m21 = 0.0;
        m20 = 0.0;
        m12 = 0.0;
        m10 = 0.0;
        m02 = 0.0;
        m01 = 0.0;
        m22 = 1.0;
        m11 = 1.0;
        m00 = 1.0;
    }

    /**
     * Right-multiplies by a rotation mixing columns 1 and 2 by angle A, then one mixing columns 0
     * and 2 by angle B. t carries the new column-2 value between the steps so each row uses its
     * pre-update entries. For example, from identity with sinB 0 and cosB 1, row 1 becomes (0,
     * cosA, -sinA).
     */
    public final void rotate(double sinA, double sinB, double cosA, double cosB)
    {
        double t = m02 * cosA - m01 * sinA;
        m01 = m01 * cosA + m02 * sinA;
        m02 = t * cosB + m00 * sinB;
        m00 = m00 * cosB - t * sinB;
        t = m12 * cosA - m11 * sinA;
        m11 = m11 * cosA + m12 * sinA;
        m12 = m10 * sinB + t * cosB;
        m10 = m10 * cosB - t * sinB;
        t = m22 * cosA - m21 * sinA;
        m21 = m21 * cosA + m22 * sinA;
        m22 = m20 * sinB + t * cosB;
        m20 = m20 * cosB - t * sinB;
    }

    /**
     * Returns a new vector M·v and only reads the input.
     */
    public final Vec3 transform(Vec3 vector)
    {
        double x = vector.x;
        double y = vector.y;
        double z = vector.z;
        double ox = m00 * x + m01 * y + m02 * z;
        double oy = m10 * x + m11 * y + m12 * z;
        double oz = m20 * x + m21 * y + m22 * z;
        return new Vec3(ox, oy, oz);
    }
}
