package it.seat.android.opengl.map.utils;

public class Matrix {

    /**
     * Shared static buffer with no synchronization.
     */
    private static final double[] scratchVector = new double[4];

    public static void multiplyMM(final double[] result, final float[] lhs, final float[] rhs){
        // Sizes are taken from the inputs, while copyM copies result.length elements; both arrays
        // just get the input's length.
        final double[] m_lhs = new double[lhs.length];
        final double[] m_rhs = new double[rhs.length];
        copyM(m_lhs, lhs);
        copyM(m_rhs, rhs);
        Matrix.multiplyMM(result, m_lhs, m_rhs);
    }

    public static void multiplyMM(final double[] result, final double [] lhs, final float[] rhs){
        final double[] m_rhs = new double[rhs.length];
        copyM(m_rhs, rhs);
        Matrix.multiplyMM(result, lhs, m_rhs);
    }

    public static void multiplyMM(final double[] result, final float[] lhs, final double[] rhs){
        final double[] m_lhs = new double[lhs.length];
        copyM(m_lhs, lhs);
        Matrix.multiplyMM(result, m_lhs, rhs);
    }

    /**
     * Multiply two 4x4 matrices together and store the result in a third 4x4
     * matrix. In matrix notation: result = lhs x rhs. Due to the way
     * matrix multiplication works, the result matrix will have the same
     * effect as first multiplying by the rhs matrix, then multiplying by
     * the lhs matrix. This is the opposite of what you might expect.
     * <p>
     * The result element values are undefined if the result elements overlap
     * either the lhs or rhs elements.
     *
     * @param result The double array that holds the result.
     * @param lhs    The double array that holds the left-hand-side matrix.
     * @param rhs    The double array that holds the right-hand-side matrix.
     */
    public static void multiplyMM(final double[] result, final double [] lhs, final double[] rhs) {
        // Column-major layout: i % 4 is the row and i / 4 the column, so result[5] is row 1,
        // column 1. The result length sets how many elements are computed, so a 4-element result
        // is a matrix-vector product.
        for (int i = 0; i < result.length; i++) result[i] = multiplyRowAndColumn(lhs, i % 4, rhs, i / 4);
    }

    /**
     * Multiply a 4 element vector by a 4x4 matrix and store the result in a 4
     * element column vector. In matrix notation: result = lhs x rhs
     * <p>
     * The result vector must not be the same vector as the right hand side column vector.
     *
     * @param resultVec The double array that holds the result vector.
     * @param lhsMat    The float array that holds the left-hand-side matrix.
     * @param rhsVec    The float array that holds the right-hand-side column vector.
     */
    public static void multiplyMV(final double[] resultVec, final float[] lhsMat, final float[] rhsVec) {
        // Works because multiplyMM with a 4-element result computes only column 0, which is lhsMat
        // times rhsVec.
        Matrix.multiplyMM(resultVec, lhsMat, rhsVec);
    }

    public static void multiplyMV(final double[] resultVec, final float[] lhsMat, final double[] rhsVec) {
        Matrix.multiplyMM(resultVec, lhsMat, rhsVec);
    }

    public static void multiplyMV(final double[] resultVec, final double[] lhsMat, final float[] rhsVec) {
        Matrix.multiplyMM(resultVec, lhsMat, rhsVec);
    }

    public static void multiplyMV(final double[] resultVec, final double[] lhsMat, final double[] rhsVec) {
        Matrix.multiplyMM(resultVec, lhsMat, rhsVec);
    }

    private static void copyM(final double result[], final float matrix[]) {
        // Copies result.length elements, so the source must be at least that long.
        for (int i = 0; i < result.length; i++) result[i] = matrix[i];
    }

    // note rhs column is the number of column times 4...i.e. col*4
    private static double multiplyRowAndColumn(final double[] m1, final int row, final double[] m2, final int col) {
        double sum = 0.0;
        // Element (r, c) of a column-major 4x4 matrix sits at c * 4 + r.
        for (int k = 0; k < 4; k++) sum += m1[k * 4 + row] * m2[col * 4 + k];
        return sum;
    }

}
