/*
 * Job 2: the experiment of part 002, read until its first 30 instances (dimension 1, 2-4 states)
 * have ended.
 */
package reachability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReachabilityTest {

    @Test
    void printsEachInstanceWithItsComponentsStagesAndVerdict() throws Exception {

        // Runs Reachability in a child JVM that has the same java binary and classpath, with
        // errors merged into the output read below.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "reachability.Reachability").redirectErrorStream(true).start();

        // Collects up to 30 instances, each a list of its non-empty lines.
        List<List<String>> instances = new ArrayList<>();

        try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

            List<String> lines = new ArrayList<>();
            String line;

            // every instance ends with an empty line
            while (instances.size() < 30 && (line = output.readLine()) != null) {

                // A blank line ends one instance; lines after the thirtieth instance are never
                // read.
                if (line.isEmpty()) {
                    instances.add(lines);
                    lines = new ArrayList<>();
                } else {
                    lines.add(line);
                }

            }

        } finally {
            // Forced termination stops the experiment whether reading ended at 30 instances or at
            // end of output.
            process.destroyForcibly();
        }

        // Fails when the output ends before 30 instances are complete.
        assertEquals(30, instances.size());

        for (List<String> lines : instances) {

            assertTrue(lines.get(0).startsWith("PVASS S rozmeru 1 = ([0, 1"), lines.get(0));
            assertEquals("Konfiguracia p1 = 0[1]", lines.get(1));
            assertTrue(lines.get(2).startsWith("BSCC : "), lines.get(2));

            for (int i = 0; i < lines.size(); i++) {

                if (lines.get(i).startsWith("BSCC : ")) {

                    // Cutting the 7-character prefix leaves the comma-separated states, e.g. "2,
                    // 3" splits into ["2", "3"].
                    String[] bscc = lines.get(i).substring(7).split(", ");

                    assertTrue(lines.get(i + 1).startsWith("Trend[0] = "), lines.get(i + 1));

                    // a zero trend is printed as 0.0, not as rounding residue
                    double trend = Double.parseDouble(lines.get(i + 1).substring(11));
                    assertTrue(trend == 0 || Math.abs(trend) > 1e-12, lines.get(i + 1));

                    for (int k = 0; k < bscc.length; k++) {
                        // Each BSCC state gets its own bound line right after the trend, in listed
                        // order: -1 or a positive integer.
                        assertTrue(lines.get(i + 2 + k).matches("Botfin pozicia 0, stav " + bscc[k] + ": (-1|[1-9]\\d*)"),
                                lines.get(i + 2 + k));
                    }

                }

                // When a coverability stage is printed, three fixed lines follow its VASS line:
                // the configurations qu and qz, then the heading for the check of qz from qu.
                if (lines.get(i).startsWith("VASS S rozmeru 1 = (")) {

                    assertTrue(lines.get(i + 1).startsWith("Konfiguracia qu = "), lines.get(i + 1));
                    assertTrue(lines.get(i + 2).startsWith("Konfiguracia qz = "), lines.get(i + 2));
                    assertEquals("Zistovanie pokrytelnosti qz z qu:", lines.get(i + 3));

                }

            }

            // Only the last line is checked as the verdict, in either blue true or red false.
            String verdict = lines.get(lines.size() - 1);

            assertTrue(verdict.equals(Reachability.ANSI_BLUE + "true" + Reachability.ANSI_RESET)
                    || verdict.equals(Reachability.ANSI_RED + "false" + Reachability.ANSI_RESET), verdict);

        }

    }

}
