package pritedor.herzberg.com.pedometer;

/**
 * A utility class for performing simple vector computations.
 */
class VectorUtils {

  /**
   * Computes and returns the sum of all the elements in {@code vector}.
   *
   * @param vector the vector to compute the sum of
   * @return the sum of all the elements in {@code vector} or zero if the array is empty
   */
  static float sum(float[] vector) {
    float sum = 0f;
    for (int i = 0; i < vector.length; i++) {
      sum += vector[i];
    }
    return sum;
  }

  /**
   * Computes and returns the magnitude of {@code vector} or zero if the vector is empty.
   *
   * @param vector the vector to compute the magnitude of
   * @return the magnitude of {@code vector}
   */
  static float magnitude(float[] vector) {
    float result = 0f;
    for (int i = 0; i < vector.length; i++) {
      result += vector[i] * vector[i];
    }
    return (float) Math.sqrt(result);
  }

  /**
   * Computes the dot product of the first three components of {@code vector1} and
   * {@code vector2}. Both must have at least three elements.
   *
   * @param vector1 the first vector
   * @param vector2 the second vector
   * @return the vector dot product of {@code vector1} and {@code vector2}
   */
  public static float dot(float[] vector1, float[] vector2) {
    return (vector1[0] * vector2[0] + vector1[1] * vector2[1] + vector1[2] * vector2[2]);
  }
}
