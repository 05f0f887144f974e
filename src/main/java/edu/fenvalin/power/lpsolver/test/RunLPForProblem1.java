package edu.fenvalin.power.lpsolver.test;

import edu.fenvalin.power.lpsolver.LPConstraint;
import edu.fenvalin.power.lpsolver.LPException;
import edu.fenvalin.power.lpsolver.LPSolver;
import edu.fenvalin.power.lpsolver.LPVariable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class RunLPForProblem1
{
    public static void main (String[] args) {
        System.out.println("--------------------");
        System.out.println("Homework 3 Problem 1");
        System.out.println("--------------------");

        // The LPVariables array List holds the variable arraylist information.
        // The constraints for your problem will be added to the LPConstraints arraylist
        // The Basis and Non-basis arraylists need to be constructed to tell the LP solver what each variable is.
        ArrayList LPVariables = new ArrayList();
        ArrayList LPConstraints = new ArrayList();
        ArrayList Basis = new ArrayList();
        ArrayList Nonbasis = new ArrayList();

             //cost (per 1000 board feet)
            LPVariable cgrade = new LPVariable("Construction Grade",0.0,Double.POSITIVE_INFINITY);   // range 0<=cgrade<=+infinity
            // Costs are negated profits (200 and 250 per thousand board feet), so minimizing cost
            // maximizes profit. Results are printed with the sign flipped.
            cgrade.AddCostSegment(0.0,Double.POSITIVE_INFINITY,-200.0);
            LPVariables.add(cgrade);
            
            //cost (per 1000 board feet)
            LPVariable fgrade = new LPVariable("Finish Grade",0.0,Double.POSITIVE_INFINITY);   // range 0<=fgrade<=+infinity
            fgrade.AddCostSegment(0.0,Double.POSITIVE_INFINITY,-250.0);
            LPVariables.add(fgrade);
            
            
            
            // Rough saw limit constraint
            LPConstraint c1 = new LPConstraint("Rough Saw Limit");
            LPVariable Slack1 = c1.DefineRightHandSide(10.0, LPConstraint.LESSTHANOREQUAL);
            // A slack is listed only if DefineRightHandSide returns one.
            if (Slack1 != null){LPVariables.add(Slack1);}
            c1.AddElement(2.0, cgrade);
            c1.AddElement(2.0, fgrade);
            LPConstraints.add(c1);
           
            
            // Plane limit constraint
            LPConstraint c2 = new LPConstraint("Plane Limit");
            LPVariable Slack2 = c2.DefineRightHandSide(16.0, LPConstraint.LESSTHANOREQUAL);
            if (Slack2 != null){LPVariables.add(Slack2);}
            c2.AddElement(3.0, cgrade);
            c2.AddElement(5.0, fgrade);
            LPConstraints.add(c2);
            

        try {
            // Set Variable values
            cgrade.SetValue(0.0, false);
            fgrade.SetValue(0.0, false);
            Slack1.SetValue(10.0, true);
            Slack2.SetValue(16.0, true);
        } catch (LPException e){
            System.out.println("Error occurred when setting values.");
            System.out.println(e.getMessage());
        }

            // Add variables to basis and non-basis
            Nonbasis.add(cgrade);
            Nonbasis.add(fgrade);
            // There is one basis variable per constraint.
            Basis.add(Slack1);
            Basis.add(Slack2);

            LPSolver Test = new LPSolver(LPVariables, LPConstraints);
            double[] lambda = (Test.SolveLP(Basis, Nonbasis, LPSolver.LPSolverVerbosityLevel.FULL)).getColumnPackedCopy();
            
            // The contents of the following iterator show the results of the problem
            double totalcost = 0.0;
            Iterator variter = LPVariables.iterator();
            DecimalFormat OutputFormatter = new DecimalFormat("##0.00");
            System.out.println("\nOptimal Results:");
            while (variter.hasNext()){
                LPVariable var = (LPVariable)variter.next();
                // Value times slope equals the cost only because every segment here starts at 0.
                // On a breakpoint the up cost is used.
                if(var.CanGoUpOrDown()){totalcost += var.GetValue()*var.GetCostUpAndDown()[0];} else {totalcost += var.GetValue()*var.GetCost();}
                if((var==cgrade)|(var==fgrade)){
                    System.out.println(var.VariableName + " = " + OutputFormatter.format(var.GetValue()) + " thousand board feet/day");
                }
            }
            System.out.println("\nTotal profit: $" + OutputFormatter.format(-totalcost) + "/day");
            
            // Print portion of results displaying marginal values
            Iterator constraintiter = LPConstraints.iterator();
            System.out.println("\nSensitivity Information:");
            System.out.println(" Increase limit \t    Increase Profit");
            System.out.println("----------------\t----------------------");


            while(constraintiter.hasNext()){
                LPConstraint constr = (LPConstraint)constraintiter.next();
                // lambda is indexed in LPConstraints order. The sign is flipped because costs are
                // negated profits.
                int idx = LPConstraints.indexOf(constr);
                System.out.println(constr.ConstraintName + "\t\t $" + OutputFormatter.format(-lambda[idx]) + "/(hr*day)");
            }
        
    }
}
