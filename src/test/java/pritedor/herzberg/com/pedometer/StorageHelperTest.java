/*
 * Exercises StorageHelper's plain-text map files, both the underscore and colon separated files in
 * the external files directory and the internal .txt files, along with the merges that copy
 * external entries into internal ones.
 */
package pritedor.herzberg.com.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class StorageHelperTest extends AppTestBase {

    /**
     * Pairs consecutive arguments as key and value, in insertion order; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    @Test
    public void externalStepsFileIsWrittenOnlyWhenMountedAndReadBackSortedByDate() throws Exception {
        StorageHelper storage = new StorageHelper(app);
        Map<String, String> steps = map("3.2.2024", "300", "1.12.2023", "100", "15.1.2024", "150", "2.2.2024", "200");

        // Writes count only once external storage reports mounted; until then the count is 0, and
        // the read returns an empty list, not null.
        assertEquals(0, storage.writeExternalUnderscoreMap("Steps", steps));
        assertTrue(storage.readSortedExternalList("Steps").isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(4, storage.writeExternalUnderscoreMap("Steps", steps));
        // Each entry is written as key_value; in the map's insertion order, so the file itself
        // stays unsorted.
        assertEquals("3.2.2024_300;1.12.2023_100;15.1.2024_150;2.2.2024_200;", read(app.getExternalFilesDir(null), "Steps"));
        // Read back oldest first, by the date before the underscore.
        assertEquals(Arrays.asList("1.12.2023_100", "15.1.2024_150", "2.2.2024_200", "3.2.2024_300"),
                storage.readSortedExternalList("Steps"));
    }

    @Test
    public void mergesAddOnlyNewEntriesAndConvertExportedDates() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageHelper storage = new StorageHelper(app);
        // No weights file has been written yet, so the read gives null rather than an empty map.
        assertNull(storage.readInternalMap("weights"));

        storage.writeInternalMap("weights", map("1.5.2024", "70.5"));
        assertEquals(2, storage.writeExternalColonMap("ExtWeights", map("1.5.2024", "70.5", "2.5.2024", "70.1")));
        assertEquals("1.5.2024:70.5;2.5.2024:70.1;", read(app.getExternalFilesDir(null), "ExtWeights"));
        // Only 2.5.2024 is new, so the existing 1.5.2024 entry is not duplicated; the internal
        // file is named weights.txt.
        storage.mergeListFile("ExtWeights", "weights");
        assertEquals("1.5.2024:70.5;2.5.2024:70.1;", read(app.getFilesDir(), "weights.txt"));
        assertEquals(map("1.5.2024", "70.5", "2.5.2024", "70.1"), storage.readInternalMap("weights"));

        storage.writeInternalMap("water", Collections.singletonMap("29.04.2016", "1.5"));
        storage.writeExternalColonMap("ExtWater", map("2016_04_29", "1.5", "2016_04_30", "2.0"));
        // External dates in yyyy_MM_dd form become dd.MM.yyyy with zero padding. So 2016_04_29
        // matches the stored 29.04.2016, and only 30.04.2016 is added.
        storage.mergeDatedListFile("ExtWater", "water");
        assertEquals("29.04.2016:1.5;30.04.2016:2.0;", read(app.getFilesDir(), "water.txt"));
        assertEquals(map("29.04.2016", "1.5", "30.04.2016", "2.0"), storage.readInternalMap("water"));
    }
}
