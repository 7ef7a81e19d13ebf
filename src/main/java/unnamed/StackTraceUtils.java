/*
 * Formats an exception and its chain of causes as text in the printStackTrace layout, with
 * repeated frames removed from each cause. buildCausalTrace walks getCause into a list and reads
 * each throwable's frame lines with getStackTraceLines. removeCommonFrames then drops cause frames
 * that match the wrapping throwable's frames at the same distance from the end. Text is assembled
 * from the deepest cause outward by prepending, so the outermost exception comes first.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * CausalChain
 *
 */
public class StackTraceUtils {

  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /**
   *
   * @param throwable exception
   * @return return full StackTrace info
   */
  public static String buildCausalTrace(Throwable throwable) {
    List<Throwable> throwableList = new ArrayList<>();
    Throwable current = throwable;
    // The contains check stops at a cycle in the cause chain. A null throwable leaves the list
    // empty, and the get below then throws.
    while (current != null && !throwableList.contains(current)) {
      throwableList.add(current);
      current = current.getCause();
    }
    int indexOfLastThrowable = throwableList.size() - 1;

    List<String> causalChain = new ArrayList<>();
    List<String> lastStacktrace = getStackTraceLines(throwableList.get(indexOfLastThrowable));
    List<String> nextStacktrace;
    for (int index = indexOfLastThrowable; index >= 0; index--) {
      String row;
      if (index != 0) {
        nextStacktrace = getStackTraceLines(throwableList.get(index - 1));
        removeCommonFrames(lastStacktrace, nextStacktrace);
      } else {
        nextStacktrace = lastStacktrace;
      }
      if (index == 0) {
        row = throwableList.get(index).toString();
      } else {
        row = " Caused by: " + throwableList.get(index).toString();
      }
      // Prepending the trace and then its header makes each outer throwable land before its
      // causes, e.g. "A", A's frames, " Caused by: B", B's trimmed frames.
      causalChain.addAll(0, lastStacktrace);
      causalChain.add(0, row);

      lastStacktrace = nextStacktrace;
    }

    StringBuilder buffer = new StringBuilder();
    for (String line : causalChain) {
      buffer.append(line);
      buffer.append(LINE_SEPARATOR);
    }
    return buffer.toString();
  }

  /**
   * build stackTrace string list for exception
   *
   * @param throwable exception
   * @return stackTrace string list
   */
  private static List<String> getStackTraceLines(Throwable throwable) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw, true);
    throwable.printStackTrace(pw);
    String stacktrace = sw.toString();
    StringTokenizer tokenizer = new StringTokenizer(stacktrace, LINE_SEPARATOR);
    List<String> lines = new ArrayList<>();
    boolean foundStackTrace = false;
    while (tokenizer.hasMoreTokens()) {
      String line = tokenizer.nextToken();
      // A line counts as a frame only when nothing but whitespace comes before "at". The first
      // non-frame line after frames stops the read, so the "Caused by" section that
      // printStackTrace appends is left out.
      int pos = line.indexOf("at");
      if (pos != -1 && line.substring(0, pos).trim().isEmpty()) {
        lines.add(line);
        foundStackTrace = true;
      } else if (foundStackTrace) {
        break;
      }
    }
    return lines;
  }

  /**
   * Remove common portion stackTrace words from the caused trace
   *
   * @param causedTrace First exception StackTrace List
   * @param wrapperTrace last exception StackTrace List
   */
  private static void removeCommonFrames(List<String> causedTrace,
      List<String> wrapperTrace) {
    int causedIndex = causedTrace.size() - 1;
    int wrapperIndex = wrapperTrace.size() - 1;
    // Both lists are walked from the end in step. Removing at causedIndex does not shift lower
    // indices, so the alignment holds: a cause of [f, m, main] under a wrapper of [g, m, main] is
    // trimmed to [f].
    while (causedIndex >= 0 && wrapperIndex >= 0) {
      String causedLine = causedTrace.get(causedIndex);
      String wrapperLine = wrapperTrace.get(wrapperIndex);
      if (causedLine.equals(wrapperLine)) {
        causedTrace.remove(causedIndex);
      }
      causedIndex--;
      wrapperIndex--;
    }
  }
}
