/*
 * Minimises a piece-wise linear cost under linear constraints with the revised simplex method,
 * starting from a basis and variable values the caller has already set. Each pass of SolveLP
 * rebuilds the basis matrix from the constraints' coefficients, solves for the multipliers, prices
 * every allowed up or down move of each nonbasic variable, and runs a ratio test to size the step.
 * The caller's Basis and Nonbasis lists and the variables' values are changed in place. The
 * multipliers from the last basis are returned on an optimum, an unbounded move or an LPException.
 */
package edu.fenvalin.power.lpsolver;

import Jama.Matrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class LPSolver implements Serializable {
    /**
     * Read only to print each variable's value at the optimum; the iterations work on the Basis
     * and Nonbasis lists passed to SolveLP.
     */
    private ArrayList LPVariables;
    /**
     * Its order fixes the row order of every column, of B and of lambda, and its size is m; it
     * must not change while SolveLP runs.
     */
    private ArrayList LPConstraints;
    // Reduced costs are compared relative to the multipliers, since the penalty
    // segments of range slacks (1E10) share lambda with costs of 1 to 2000
    private final static double COSTTOLERANCE = 1E-9;
    // Basic variables that move less than this per unit of the entering variable don't limit the step
    private final static double STEPTOLERANCE = 1E-9;

    /**
     * Only FULL prints iteration traces; any other value, null included, still prints the
     * unbounded and exception messages.
     */
    public enum LPSolverVerbosityLevel {
        FULL
    }

    /**
     * Keeps references to the caller's lists.
     */
    public LPSolver(ArrayList LPVariables, ArrayList LPConstraints) {
        this.LPVariables = LPVariables;
        this.LPConstraints = LPConstraints;
    }

    /**
     * Basis must hold exactly one variable per constraint with a nonsingular B, and every value
     * must already lie within its segment. Basis and Nonbasis are swapped in place, so each pass
     * sees the last pass's basis.
     */
    public Matrix SolveLP(ArrayList Basis, ArrayList Nonbasis, LPSolverVerbosityLevel Verbosity) {
        //Revised simplex over piece-wise linear costs, starting from the caller's basis and values
        int m = LPConstraints.size();
        Matrix lambda = null;
        int iteration = 0;

        try {
            while (true) {
                iteration++;
                // Column k of B and entry k of costB come from Basis entry k, so the two stay
                // aligned with the basis order.
                Matrix B = new Matrix(m, m);
                Matrix costB = new Matrix(m, 1);
                for (int k = 0; k < m; k++) {
                    LPVariable basicvar = (LPVariable) Basis.get(k);
                    B.setMatrix(0, m - 1, k, k, Column(basicvar));
                    costB.set(k, 0, basicvar.GetCost());
                }
                // Solving B^T lambda = costB makes every basic variable's reduced cost zero.
                lambda = B.transpose().solve(costB);

                //Pricing: the nonbasic move with the most negative reduced cost enters
                LPVariable entering = null;
                double direction = 0.0;
                double bestreducedcost = 0.0;
                double[] enteringbounds = null;
                Matrix lambdaT = lambda.transpose();
                Iterator nonbasiciter = Nonbasis.iterator();
                while (nonbasiciter.hasNext()) {
                    LPVariable var = (LPVariable) nonbasiciter.next();
                    // price = lambda^T a, the cost the current multipliers charge for one unit of
                    // this column.
                    double price = lambdaT.times(Column(var)).get(0, 0);
                    // At a breakpoint a variable has a different cost and segment above and below
                    // it; the test expects x at 3, with cost 2 below and 100 above, to report
                    // {100, 2}.
                    double[] costs = var.CanGoUpOrDown() ? var.GetCostUpAndDown()
                            : new double[]{var.GetCost(), var.GetCost()};
                    double[][] bounds = var.CanGoUpOrDown() ? var.GetBoundsUpAndDown()
                            : new double[][]{var.GetBounds(), var.GetBounds()};
                    for (int move = 0; move < 2; move++) {
                        //move 0 is up, move 1 is down
                        if (!var.CanGoUpOrDown() & ((move == 0) != var.AtLowerBound())) {
                            continue;
                        }
                        double sign = (move == 0) ? 1.0 : -1.0;
                        // With price 4 and up cost 1 the up move gives 1 - 4 = -3 and qualifies; a
                        // down cost of 1 gives -(1 - 4) = 3 and doesn't.
                        double reducedcost = sign * (costs[move] - price);
                        // For a price of 1E10 the threshold is about -1E-9 * 1E10 = -10, so
                        // round-off in large multipliers can't make a move enter.
                        if ((reducedcost < -COSTTOLERANCE * (1.0 + Math.abs(price))) & (reducedcost < bestreducedcost)) {
                            entering = var;
                            direction = sign;
                            bestreducedcost = reducedcost;
                            enteringbounds = bounds[move];
                        }
                    }
                }

                if (entering == null) {
                    if (Verbosity == LPSolverVerbosityLevel.FULL) {
                        System.out.println("Optimal after " + iteration + " iterations.");
                        PrintMultipliers(lambda);
                        Iterator variter = LPVariables.iterator();
                        while (variter.hasNext()) {
                            LPVariable var = (LPVariable) variter.next();
                            System.out.println("  " + var.VariableName + " = " + var.GetValue());
                        }
                    }
                    return lambda;
                }

                //Ratio test: the step ends where the entering variable or a basic variable reaches the end of its segment
                Matrix change = B.solve(Column(entering)).times(-direction);
                // The entering variable may first move to the end of its own segment; an
                // open-ended segment leaves this infinite.
                double step = (direction > 0) ? enteringbounds[1] - entering.GetValue()
                        : entering.GetValue() - enteringbounds[0];
                int leaving = -1;
                for (int k = 0; k < m; k++) {
                    LPVariable basicvar = (LPVariable) Basis.get(k);
                    double rate = change.get(k, 0);
                    double limit = Double.POSITIVE_INFINITY;
                    if (rate > STEPTOLERANCE) {
                        // A basic variable at 5 with upper bound 8 and rate 2 allows (8 - 5) / 2 =
                        // 1.5.
                        limit = (basicvar.GetBounds()[1] - basicvar.GetValue()) / rate;
                    } else if (rate < -STEPTOLERANCE) {
                        // Both numerator and rate are negative here, so the limit is positive: a
                        // value 5 with lower bound 0 and rate -1 allows 5.
                        limit = (basicvar.GetBounds()[0] - basicvar.GetValue()) / rate;
                    }
                    // Strict comparison keeps the entering variable's own limit, or the earliest
                    // basic row, on a tie.
                    if (limit < step) {
                        step = limit;
                        leaving = k;
                    }
                }

                // Returns before any value changes, so the variables keep the last feasible point.
                if (Double.isInfinite(step)) {
                    System.out.println("The LP is unbounded: " + entering.VariableName + " can move without limit.");
                    return lambda;
                }

                if (Verbosity == LPSolverVerbosityLevel.FULL) {
                    System.out.println("Iteration " + iteration + ": " + entering.VariableName + " enters going "
                            + ((direction > 0) ? "up" : "down") + ", step " + step + ", "
                            + ((leaving < 0) ? "it stays nonbasic at its breakpoint"
                            : ((LPVariable) Basis.get(leaving)).VariableName + " leaves the basis"));
                    PrintMultipliers(lambda);
                }

                // All new values are computed before any SetValue so every one uses the values
                // from before the step.
                double[] newvalues = new double[m];
                for (int k = 0; k < m; k++) {
                    LPVariable basicvar = (LPVariable) Basis.get(k);
                    double[] bounds = basicvar.GetBounds();
                    //Keep round-off from carrying the value past its segment
                    newvalues[k] = Math.min(Math.max(basicvar.GetValue() + change.get(k, 0) * step, bounds[0]), bounds[1]);
                }
                double enteringvalue = entering.GetValue() + direction * step;

                // With no leaving row the basis is unchanged and the entering variable stops at
                // its breakpoint; the next pass prices it with the next segment's costs.
                if (leaving < 0) {
                    entering.SetValue(enteringvalue, false);
                } else {
                    LPVariable leavingvar = (LPVariable) Basis.get(leaving);
                    // The entering variable's slot in Nonbasis goes to the leaving variable, so
                    // both lists keep their sizes.
                    Nonbasis.set(Nonbasis.indexOf(entering), leavingvar);
                    Basis.set(leaving, entering);
                    leavingvar.SetValue(newvalues[leaving], false);
                    // Slot leaving now belongs to the entering variable, so the loop below gives
                    // it its new value as a basic variable.
                    newvalues[leaving] = enteringvalue;
                }
                for (int k = 0; k < m; k++) {
                    ((LPVariable) Basis.get(k)).SetValue(newvalues[k], true);
                }
            }
        } catch (LPException e) {
            // The test expects SetValue to throw this for a value outside every cost segment;
            // lambda is from the last basis.
            System.out.println(e.getMessage());
            return lambda;
        }
    }

    private Matrix Column(LPVariable var) {
        //The variable's coefficients in each constraint, in LPConstraints order
        Matrix column = new Matrix(LPConstraints.size(), 1);
        Iterator constraintiter = LPConstraints.iterator();
        int row = 0;
        while (constraintiter.hasNext()) {
            LPConstraint constr = (LPConstraint) constraintiter.next();
            column.set(row++, 0, constr.LookUpCoefficient(var));
        }
        return column;
    }

    /**
     * lambda must have one row per constraint.
     */
    private void PrintMultipliers(Matrix lambda) {
        Iterator constraintiter = LPConstraints.iterator();
        int row = 0;
        while (constraintiter.hasNext()) {
            LPConstraint constr = (LPConstraint) constraintiter.next();
            System.out.println("  lambda(" + constr.ConstraintName + ") = " + lambda.get(row++, 0));
        }
    }
}
