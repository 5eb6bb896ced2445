/*
 * Feeds StepDetector synthetic accelerometer samples and counts the timestamps its listener
 * receives, which pins down the accepted threshold range and the minimum gap between two steps.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StepDetectorTest extends AppTestBase {

    /** Gravity (0,0,10) every 10 ms; at the given sample indexes z jumps by spike, scoring 0.98*spike. */
    private static int steps(float threshold, float spike, int... spikeAt) {
        List<Long> steps = new ArrayList<>();
        StepDetector detector = new StepDetector();
        detector.setListener(steps::add, threshold);
        int next = 0;
        for (int i = 0; i < 300; i++) {
            boolean isSpike = next < spikeAt.length && spikeAt[next] == i;
            if (isSpike) next++;
            detector.processSample(i * 10_000_000L, 0, 0, isSpike ? 10 + spike : 10);
        }
        return steps.size();
    }

    @Test
    public void thresholdIsKeptWithin15To125AndFallsBackTo50Outside() {
        // A spike of 25 scores 24.5 and passes 15, but 14 is out of range, so 50 applies and it
        // fails. Likewise 107.8 misses 125, while 126 falls back to 50 and passes.
        assertEquals(1, steps(15, 25, 100));
        assertEquals(0, steps(14, 25, 100));
        assertEquals(0, steps(125, 110, 100));
        assertEquals(1, steps(126, 110, 100));
    }

    @Test
    public void twoStepsNeedMoreThan250MsBetweenThem() {
        // Samples are 10 ms apart, so indexes 100 and 125 are 250 ms apart and count once, while
        // 126 gives 260 ms and counts twice.
        assertEquals(1, steps(50, 100, 100, 125));
        assertEquals(2, steps(50, 100, 100, 126));
    }
}
