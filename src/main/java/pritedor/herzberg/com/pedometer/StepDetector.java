package pritedor.herzberg.com.pedometer;

// Detects steps from accelerometer samples and reports them to a listener,
// with at least 250 ms between two steps
class StepDetector {
    private int sampleCount = 0;
    private float[] xHistory = new float[50];
    private float[] yHistory = new float[50];
    private float[] zHistory = new float[50];
    private int sampleIndex = 0;
    private float[] scoreHistory = new float[10];
    private float threshold;
    private long lastStepTime = 0;
    private StepListener listener;
    private float lastScore = 0;

    void setListener(StepListener listener, float threshold) {
        this.listener = listener;
        // Thresholds outside 15..125 fall back to 50.
        if (threshold < 15 || threshold > 125) {
            this.threshold = 50;
        } else {
            this.threshold = threshold;
        }
    }

    void processSample(long timeStamp, float x, float y, float z){
        final int HISTORY = 50;
        final int SCORE_HISTORY = 10;
        float[] s = new float[3];
        s[0] = x;
        s[1] = y;
        s[2] = z;
        // Record the last few accel values.
        sampleCount++;
        xHistory[sampleCount%HISTORY] = s[0];
        yHistory[sampleCount%HISTORY] = s[1];
        zHistory[sampleCount%HISTORY] = s[2];
        // From the last few accel values, calculate the average.
        float[] avg = {VectorUtils.sum(xHistory) / Math.min(sampleCount, HISTORY),
                VectorUtils.sum(yHistory) / Math.min(sampleCount, HISTORY),
                VectorUtils.sum(zHistory) / Math.min(sampleCount, HISTORY)};
        // Normalize avg to unit length.
        float norm = VectorUtils.magnitude(avg);
        avg[0] /= norm;
        avg[1] /= norm;
        avg[2] /= norm;
        // Sample's component along the mean direction minus the mean's length, so gravity cancels
        // out. For example, mean (0,0,9.8) and sample (0,0,12) give 2.2.
        float score = VectorUtils.dot(avg, s) - norm;
        // Record recent scores.
        sampleIndex++;
        scoreHistory[sampleIndex%SCORE_HISTORY] = score;
        // Sum the recent scores.
        score = VectorUtils.sum(scoreHistory);
        // Fires only when the summed score crosses the threshold upward, so a long peak counts as
        // one step.
        if (score > threshold && lastScore <= threshold
            && timeStamp - lastStepTime > 250000000L) { // at least 250 ms since the last step
            listener.onStep(timeStamp);
            lastStepTime = timeStamp;
        }
        lastScore = score;
    }
}
