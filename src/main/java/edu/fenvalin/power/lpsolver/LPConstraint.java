/*
 * Holds one linear constraint as a list of multiplier and variable pairs, with a right-hand side
 * and a relation code. DefineRightHandSide stores the right-hand side and, for ranges and
 * inequalities, builds a slack LPVariable named after the constraint. It adds that slack as an
 * element with multiplier +1 or -1 and returns it to the caller, or returns null for equality.
 * Removal and lookup match variables by reference, not by equality.
 */
package edu.fenvalin.power.lpsolver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class LPConstraint implements Serializable {
    public String ConstraintName;
    private double RightHandSide;
    /**
     * Untyped list of LPConstraintElement objects in insertion order; nothing stops the same
     * variable from being added twice.
     */
    private ArrayList ConstraintElements;
    /**
     * Stays 0 until the two-argument DefineRightHandSide sets it, because the range overload never
     * assigns it.
     */
    private int ConstraintType;
    public final static int EQUAL = 1;
    public final static int LESSTHANOREQUAL = 2;
    public final static int LESSTHAN = 3;
    public final static int GREATERTHANOREQUAL = 4;
    public final static int GREATERTHAN = 5;

    public LPConstraint(String ConstraintName) {
        //Initialize the ArrayList that will store our constraint elements
        ConstraintElements = new ArrayList();
        this.ConstraintName = ConstraintName;
    }

    public LPVariable DefineRightHandSide(double LeftBound, double RightBound, boolean Range) {
        //Need to stick a slack variable on for our range

        RightHandSide = RightBound;

        // The slack spans the width of the range. For example, LeftBound 2 and RightBound 5 give
        // RightHandSide 5 and slack bounds 0 to 3, with zero cost inside [0, 3] and cost segments
        // of -1E10 below 0 and 1E10 above 3.
        LPVariable MySlack = new LPVariable(ConstraintName + " Slack", 0.0, RightBound - LeftBound);
        MySlack.AddCostSegment(0.0, RightBound - LeftBound, 0.0);
        MySlack.AddCostSegment(Double.NEGATIVE_INFINITY, 0.0, -1E10);
        MySlack.AddCostSegment(RightBound - LeftBound, Double.POSITIVE_INFINITY, 1E10);

        AddElement(1.0, MySlack);
        return MySlack;
    }

    /**
     * Returns null for EQUAL and for any code outside 1 to 5, and in those cases adds no element.
     */
    public LPVariable DefineRightHandSide(double RightHandSide, int ConstraintType) {

        LPVariable MySlack = null;

        this.RightHandSide = RightHandSide;
        this.ConstraintType = ConstraintType;

        switch (ConstraintType) {
            case EQUAL:
                //No slack variable for equality constraints
                break;
            case LESSTHANOREQUAL:
                //Add a nonnegative slack variable with zero cost.

                MySlack = new LPVariable(ConstraintName + " Slack",
                        0, Double.POSITIVE_INFINITY);
                MySlack.AddCostSegment(0.0, Double.POSITIVE_INFINITY, 0.0);
                AddElement(1.0, MySlack);

                break;

            // Double.MIN_VALUE is the smallest positive double, so this slack's lower bound is
            // above zero rather than negative.
            case LESSTHAN:
                //Same thing that we do for LESSTHANOREQUAL, but the slack's
                //lower bound is a very very small number (well, MIN_VALUE)
                //instead of 0.0.

                MySlack = new LPVariable(ConstraintName + " Slack",
                        Double.MIN_VALUE, Double.POSITIVE_INFINITY);
                MySlack.AddCostSegment(Double.MIN_VALUE, Double.POSITIVE_INFINITY, 0.0);
                AddElement(1.0, MySlack);

                break;

            // The slack enters with -1.0, so the row's terms minus a nonnegative slack meet the
            // right-hand side.
            case GREATERTHANOREQUAL:
                //Same as LESSTHANOREQUAL, but the slack is subtracted.

                MySlack = new LPVariable(ConstraintName + " Slack",
                        0,Double.POSITIVE_INFINITY);
                MySlack.AddCostSegment(0.0,Double.POSITIVE_INFINITY,0.0);

                AddElement(-1.0,MySlack);
                break;

            case GREATERTHAN:
                //Same type of thing that we do with LESSTHAN, but the slack
                //is subtracted.
                MySlack = new LPVariable(ConstraintName + " Slack",
                    Double.MIN_VALUE,Double.POSITIVE_INFINITY);

                AddElement(-1.0, MySlack);
                MySlack.AddCostSegment(Double.MIN_VALUE,Double.POSITIVE_INFINITY,0.0);
                break;
        }

        return MySlack;
    }

    /**
     * Appends without checking for an existing element for the same variable.
     */
    public void AddElement(double multiplier, LPVariable variable) {
        LPConstraintElement addelement = new LPConstraintElement(multiplier, variable);
        ConstraintElements.add(addelement);
    }

    /**
     * Scans the whole list and keeps the last element whose variable is the same object, so if a
     * variable appears twice only that later element is removed. It does nothing if there is no
     * match.
     */
    public void RemoveElement(LPVariable variable) {
        Iterator elementiter = ConstraintElements.iterator();
        LPConstraintElement checkelement;
        LPConstraintElement removeElement = null;

        while (elementiter.hasNext()) {
            checkelement = (LPConstraintElement) elementiter.next();
            if (checkelement.variable == variable) {
                removeElement = checkelement;
            }
        }

        if (removeElement != null) {
            ConstraintElements.remove(removeElement);
        }
    }

    /**
     * Returns the multiplier of the last element holding this exact object, or 0.0 if the variable
     * is not in the constraint.
     */
    public double LookUpCoefficient(LPVariable checkvar) {
        Iterator elementiter = ConstraintElements.iterator();
        LPConstraintElement checkelement;
        double returnvalue;

        returnvalue = 0.0;
        while (elementiter.hasNext()) {
            checkelement = (LPConstraintElement) elementiter.next();
            if (checkelement.variable == checkvar) {
                returnvalue = checkelement.multiplier;
            }
        }
        return returnvalue;
    }

    /**
     * Inner class that pairs one coefficient with one variable. RemoveElement and
     * LookUpCoefficient read its fields directly.
     */
    private class LPConstraintElement implements Serializable {

        double multiplier;
        LPVariable variable;

        public LPConstraintElement(double multiplier, LPVariable variable) {
            this.multiplier = multiplier;
            this.variable = variable;
        }
    }

    public double getRHS() {
        return RightHandSide;
    }

    public int getConstraintType() {
        return ConstraintType;
    }


}
