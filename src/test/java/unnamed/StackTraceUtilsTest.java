package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StackTraceUtilsTest {

    @Test
    public void wrapperComesFirstAndItsCausesFollow() {
        IllegalStateException root = new IllegalStateException("root");
        RuntimeException wrapper = new RuntimeException("wrapper", root);
        String[] lines = StackTraceUtils.buildCausalTrace(wrapper).split(System.lineSeparator());
        List<String> heads = new ArrayList<>();
        for (String line : lines) {
            if (!line.trim().startsWith("at ")) {
                heads.add(line);
            }
        }
        assertEquals("java.lang.RuntimeException: wrapper", lines[0]);
        assertTrue(lines[1].trim().startsWith("at unnamed.StackTraceUtilsTest"));
        assertEquals(2, heads.size());
        assertEquals(" Caused by: java.lang.IllegalStateException: root", heads.get(1));
    }
}
