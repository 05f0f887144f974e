/*
 * Runs two example programs' main methods with standard output captured and checks that the
 * printed text contains each expected line. Matching is by substring, so extra output or a
 * different line order still passes.
 */
package edu.fenvalin.power.lpsolver.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ProgramsTest {

    private static String Output(Runnable program) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Restoring System.out in finally keeps a failing program from capturing output of later
        // tests.
        System.setOut(new PrintStream(printed));
        try {
            program.run();
        } finally {
            System.setOut(console);
        }
        return printed.toString();
    }

    private static void AssertPrints(String output, String[] lines) {
        for (int k = 0; k < lines.length; k++) {
            assertTrue("missing: " + lines[k] + "\n" + output, output.contains(lines[k]));
        }
    }

    @Test
    public void problem1PrintsOptimumProfitAndMarginalValues() {
        AssertPrints(Output(() -> RunLPForProblem1.main(new String[0])), new String[]{
                "Construction Grade = 4.50 thousand board feet/day",
                "Finish Grade = 0.50 thousand board feet/day",
                "Total profit: $1025.00/day",
                "Rough Saw Limit\t\t $62.50/(hr*day)",
                "Plane Limit\t\t $25.00/(hr*day)"});
    }

    @Test
    public void problem3PrintsRedispatchAndBusPrices() {
        String output = Output(() -> CopyOfRunLPForProblem3.main(new String[0]));
        // A tiny negative result prints as -0.00, so it is mapped to 0.00 before matching.
        AssertPrints(output.replace("-0.00", "0.00"), new String[]{
                "deltaPg1 = -57.28 MW", "deltaPg2 = 52.89 MW", "deltaPg4 = 4.39 MW",
                "Line 1 Overload Slack = 0.00 MW", "Line 3 Overload Slack = 0.00 MW",
                "LMP at bus 1 is $15.00/MW", "LMP at bus 2 is $17.00/MW", "LMP at bus 3 is $19.50/MW",
                "LMP at bus 4 is $19.00/MW", "LMP at bus 5 is $17.67/MW"});
    }
}
