/*
 * Builds small LPs by hand from cost segments and constraint right-hand sides, sets a feasible
 * start and basis, runs SolveLP at FULL verbosity and checks the final values and multipliers. The
 * last test checks that SetValue refuses a value outside every segment.
 */
package edu.fenvalin.power.lpsolver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class LPSolverTest {
    private static final double TOL = 1E-9;

    /**
     * The arrays are copied into new lists because SolveLP rewrites Basis and Nonbasis in place;
     * the single-column lambda comes back flattened to one entry per constraint.
     */
    private static double[] Solve(LPConstraint[] constraints, LPVariable[] variables, LPVariable[] basis, LPVariable[] nonbasis) {
        LPSolver solver = new LPSolver(new ArrayList(Arrays.asList(variables)), new ArrayList(Arrays.asList(constraints)));
        return solver.SolveLP(new ArrayList(Arrays.asList(basis)), new ArrayList(Arrays.asList(nonbasis)),
                LPSolver.LPSolverVerbosityLevel.FULL).getColumnPackedCopy();
    }

    @Test
    public void greaterThanOrEqualLeavesPenalisedVariableAtItsBreakpoint() throws LPException {
        // min 2x + 5y, x costs 100 past 3; x + y >= 4, starting at x = 4 in its penalty segment
        LPVariable x = new LPVariable("x", 0.0, 3.0);
        x.AddCostSegmentWithPenalties(2.0, 0.0, 3.0, 100.0);
        LPVariable y = new LPVariable("y", 0.0, Double.POSITIVE_INFINITY);
        y.AddCostSegment(0.0, Double.POSITIVE_INFINITY, 5.0);
        LPConstraint demand = new LPConstraint("Demand");
        LPVariable slack = demand.DefineRightHandSide(4.0, LPConstraint.GREATERTHANOREQUAL);
        demand.AddElement(1.0, x);
        demand.AddElement(1.0, y);
        // In every test the second argument of SetValue is true for the variables placed in the
        // basis and false for the nonbasic ones.
        x.SetValue(4.0, true);
        y.SetValue(0.0, false);
        slack.SetValue(0.0, false);

        // The test expects x to leave the basis at 3 while y enters at 1; with lambda = 5, x's
        // reduced costs are 100 - 5 = 95 up and -(2 - 5) = 3 down, both non-negative, so the solve
        // stops.
        double[] lambda = Solve(new LPConstraint[]{demand}, new LPVariable[]{x, y, slack},
                new LPVariable[]{x}, new LPVariable[]{y, slack});

        assertEquals(3.0, x.GetValue(), TOL);
        assertEquals(1.0, y.GetValue(), TOL);
        assertEquals(0.0, slack.GetValue(), TOL);
        assertArrayEquals(new double[]{5.0}, lambda, TOL);
        assertTrue(x.CanGoUpOrDown());
        assertArrayEquals(new double[]{100.0, 2.0}, x.GetCostUpAndDown(), TOL);
    }

    @Test
    public void enteringVariableStopsAtItsBreakpointThenRunsPastIt() throws LPException {
        // min x + 4y with x costing 3 past 2; x + y = 5, starting at y = 5
        LPVariable x = new LPVariable("x", 0.0, Double.POSITIVE_INFINITY);
        x.AddCostSegment(0.0, 2.0, 1.0);
        x.AddCostSegment(2.0, Double.POSITIVE_INFINITY, 3.0);
        LPVariable y = new LPVariable("y", 0.0, Double.POSITIVE_INFINITY);
        y.AddCostSegment(0.0, Double.POSITIVE_INFINITY, 4.0);
        LPConstraint balance = new LPConstraint("Balance");
        balance.DefineRightHandSide(5.0, LPConstraint.EQUAL);
        balance.AddElement(1.0, x);
        balance.AddElement(1.0, y);
        x.SetValue(0.0, false);
        y.SetValue(5.0, true);

        // From y = 5 lambda is 4, so x's up cost 1 gives 1 - 4 = -3 and x rises to its breakpoint
        // 2 and stays nonbasic; there 3 - 4 = -1 still qualifies, so x rises until y leaves at 0
        // and lambda becomes 3.
        double[] lambda = Solve(new LPConstraint[]{balance}, new LPVariable[]{x, y},
                new LPVariable[]{y}, new LPVariable[]{x});

        assertEquals(5.0, x.GetValue(), TOL);
        assertEquals(0.0, y.GetValue(), TOL);
        assertEquals(3.0, x.GetCost(), TOL);
        assertArrayEquals(new double[]{3.0}, lambda, TOL);
    }

    @Test
    public void rangeWithBindingLowerLimit() throws LPException {
        // min 3x + 5y under 4 <= x + y <= 10, starting with the slack at 10
        LPVariable x = new LPVariable("x", 0.0, Double.POSITIVE_INFINITY);
        x.AddCostSegment(0.0, Double.POSITIVE_INFINITY, 3.0);
        LPVariable y = new LPVariable("y", 0.0, Double.POSITIVE_INFINITY);
        y.AddCostSegment(0.0, Double.POSITIVE_INFINITY, 5.0);
        LPConstraint range = new LPConstraint("Range");
        LPVariable slack = range.DefineRightHandSide(4.0, 10.0, true);
        range.AddElement(1.0, x);
        range.AddElement(1.0, y);
        x.SetValue(0.0, false);
        y.SetValue(0.0, false);
        slack.SetValue(10.0, true);

        // With a single constraint and x's coefficient 1, lambda = 3 matches x's cost of 3 once x
        // holds the only basis slot.
        double[] lambda = Solve(new LPConstraint[]{range}, new LPVariable[]{x, y, slack},
                new LPVariable[]{slack}, new LPVariable[]{x, y});

        assertEquals(4.0, x.GetValue(), TOL);
        assertEquals(0.0, y.GetValue(), TOL);
        assertEquals(6.0, slack.GetValue(), TOL);
        assertArrayEquals(new double[]{3.0}, lambda, TOL);
    }

    @Test
    public void unboundedStopsWithCurrentMultipliers() throws LPException {
        // min -x under x >= 1
        LPVariable x = new LPVariable("x", 0.0, Double.POSITIVE_INFINITY);
        x.AddCostSegment(0.0, Double.POSITIVE_INFINITY, -1.0);
        LPConstraint floor = new LPConstraint("Floor");
        LPVariable slack = floor.DefineRightHandSide(1.0, LPConstraint.GREATERTHANOREQUAL);
        floor.AddElement(1.0, x);
        x.SetValue(1.0, true);
        slack.SetValue(0.0, false);

        // x is basic with cost -1, so lambda is -1; the move found has no finite limit, and
        // SolveLP returns before changing any value, leaving x at 1.
        double[] lambda = Solve(new LPConstraint[]{floor}, new LPVariable[]{x, slack},
                new LPVariable[]{x}, new LPVariable[]{slack});

        assertArrayEquals(new double[]{-1.0}, lambda, TOL);
        assertEquals(1.0, x.GetValue(), TOL);
    }

    @Test
    public void valueOutsideEverySegmentIsRefused() {
        LPVariable x = new LPVariable("x", 0.0, 3.0);
        x.AddCostSegment(0.0, 3.0, 1.0);
        try {
            // The test expects the refusal to leave the value as NaN rather than the last accepted
            // one.
            x.SetValue(4.0, true);
            fail("4.0 lies in no segment");
        } catch (LPException e) {
            assertTrue(e.getMessage().contains("does not lie within any defined cost segments"));
            assertTrue(Double.isNaN(x.GetValue()));
        }
    }
}
