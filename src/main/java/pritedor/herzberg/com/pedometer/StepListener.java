/*
 * Declares a package-private callback interface whose single method receives a long stamp.
 */
package pritedor.herzberg.com.pedometer;

interface StepListener {
    void onStep(long stamp);
}
