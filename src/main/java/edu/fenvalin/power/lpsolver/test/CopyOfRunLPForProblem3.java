/*
 * Sets up and solves a three-generator redispatch LP, then prices each of the five buses from the
 * solver's constraint multipliers. Each of deltaPg1, deltaPg2 and deltaPg4 gets one linear cost
 * segment. The three must sum to zero, and Pg2 and Pg4 enter two line constraints through rows of
 * the ISF table. Starting values and the basis/non-basis split are set before LPSolver runs,
 * because SetValue records each variable's current cost and bounds. The returned lambda is then
 * combined with the same constraint coefficients to give one price per bus.
 */
package edu.fenvalin.power.lpsolver.test;

import Jama.Matrix;

import edu.fenvalin.power.lpsolver.LPConstraint;
import edu.fenvalin.power.lpsolver.LPException;
import edu.fenvalin.power.lpsolver.LPSolver;
import edu.fenvalin.power.lpsolver.LPVariable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class CopyOfRunLPForProblem3
{
    public static void main (String[] args) {
        System.out.println("--------------------");
        System.out.println("Homework 3 Problem 3");
        System.out.println("--------------------");

        // The LPVariables array List holds the variable arraylist information.
        // The constraints for your problem will be added to the LPConstraints arraylist
        // The Basis and Non-basis arraylists need to be constructed to tell the LP solver what each variable is.
        ArrayList LPVariables = new ArrayList();
        ArrayList LPConstraints = new ArrayList();
        ArrayList Basis = new ArrayList();
        ArrayList Nonbasis = new ArrayList();
        
        // Rows are lines and columns are buses, with column k printed below as bus k+1. Column 0
        // is all zero, so a change at bus 1 enters no line row, and only rows 0 and 2 feed
        // constraints here.
        double[][] ISF = new double[7][5];
        // Row 1
        ISF[0][0] = 0.0;
        ISF[0][1] = -.8364;
        ISF[0][2] = -.6545;
        ISF[0][3] = -.6909;
        ISF[0][4] = -.7879;
        
        // Row 2
        ISF[1][0] = 0.0;
        ISF[1][1] = -.1636;
        ISF[1][2] = -.3455;
        ISF[1][3] = -.3091;
        ISF[1][4] = -.2121;
        
        // Row 3
        ISF[2][0] = 0.0;
        ISF[2][1] = 0.0909;
        ISF[2][2] = -.3636;
        ISF[2][3] = -.2727;
        ISF[2][4] = -.0303;
        
        // Row 4
        ISF[3][0] = 0.0;
        ISF[3][1] = 0.0485;
        ISF[3][2] = -.1939;
        ISF[3][3] = -.2788;
        ISF[3][4] = -.0606;
        
        // Row 5
        ISF[4][0] = 0.0;
        ISF[4][1] = 0.0242;
        ISF[4][2] = -.0970;
        ISF[4][3] = -.1394;
        ISF[4][4] = -.6970;
        
        // Row 6
        ISF[5][0] = 0.0;
        ISF[5][1] = -.0727;
        ISF[5][2] = .2909;
        ISF[5][3] = -.5818;
        ISF[5][4] = -.2424;
        
        // Row 7
        ISF[6][0] = 0.0;
        ISF[6][1] = -.0242;
        ISF[6][2] = .0970;
        ISF[6][3] = .1394;
        ISF[6][4] = -.3030;
        
        
        try {
            //Define Pg1
            LPVariable Pg1 = new LPVariable("deltaPg1",-2.7,7.3);   // Name = "deltaPg1", with range -2.7<=deltaPg1<=7.3
            // One segment over the whole range gives deltaPg1 a single slope, 1500, wherever it
            // moves.
            Pg1.AddCostSegment(-2.7, 7.3, 1500);
            LPVariables.add(Pg1);
            
            LPVariable Pg2 = new LPVariable("deltaPg2",0.0,3.0);   // Name = "deltaPg2", with range 0<=deltaPg2<=3.0
            Pg2.AddCostSegment(0.0, 3.0, 1700);
            LPVariables.add(Pg2);
            
            LPVariable Pg4 = new LPVariable("deltaPg4",0.0,2.5);   // Name = "deltaPg4", with range 0<=deltaPg4<=2.5
            Pg4.AddCostSegment(0.0, 2.5, 1900);
            LPVariables.add(Pg4);
                       
            // Equality constraint
            LPConstraint PBalance = new LPConstraint("Power Balance");
            // With a right side of zero and EQUAL, the changes must cancel: Pg2 at +0.5 and Pg4 at
            // +0.3 force Pg1 to -0.8.
            PBalance.DefineRightHandSide(0.0, LPConstraint.EQUAL);
            PBalance.AddElement(1.0, Pg1);
            PBalance.AddElement(1.0, Pg2);
            PBalance.AddElement(1.0, Pg4);
            LPConstraints.add(PBalance);
            
            // Line 1 Overload less than
            LPConstraint Line1 = new LPConstraint("Line 1 Overload");
            // This slack range is 3.0 wide. The row uses ISF column 1 for Pg2 and column 3 for
            // Pg4, and Pg1 is left out because its column is zero.
            LPVariable Line1Slack = Line1.DefineRightHandSide(-3.4726999999999997, -0.4726999999999999, true);  //slack range for the line limit
            LPVariables.add(Line1Slack);
            Line1.AddElement(ISF[0][1],Pg2);
            Line1.AddElement(ISF[0][3],Pg4);

            LPConstraints.add(Line1);
            
            // Line 3 Overload less than
            LPConstraint Line3 = new LPConstraint("Line 3 Overload");
            // This range is 1.0 wide, and its right end lies just above zero.
            LPVariable Line3Slack = Line3.DefineRightHandSide(-0.9639, 0.03610000000000002, true);  //slack range for the line limit
            LPVariables.add(Line3Slack);
            Line3.AddElement(ISF[2][1],Pg2);
            Line3.AddElement(ISF[2][3],Pg4);

            LPConstraints.add(Line3);
            
            
            // Set Variable values and add variables to basis and non-basis
            Pg1.SetValue(0.0, true);
            // With BasisVariable false, SetValue snaps 0.0 to the nearest segment endpoint. 0.0 is
            // the left end of [0, 3.0], so Pg2 records cost 1700 with AtLowerBound true.
            Pg2.SetValue(0.0, false);
            Pg4.SetValue(0.0, false);
            // The start values match the right ends of the slack ranges to four decimals. A basis
            // value that lies in no segment makes SetValue set NaN and throw.
            Line1Slack.SetValue(-0.4727, true);
            Line3Slack.SetValue(0.0361, true);
            
            

  

            
            // The three basis variables match the three constraints, and the two generators start
            // as non-basis at their lower limits.
            Nonbasis.add(Pg2);
            Nonbasis.add(Pg4);
            Basis.add(Pg1);
            Basis.add(Line1Slack);
            Basis.add(Line3Slack);

            LPSolver Test = new LPSolver(LPVariables, LPConstraints);
            Matrix lambda = Test.SolveLP(Basis, Nonbasis, LPSolver.LPSolverVerbosityLevel.FULL);
            
            // The contents of the following iterator show the results of the problem
            Iterator variter = LPVariables.iterator();
            DecimalFormat OutputFormatter = new DecimalFormat("##0.00");
            System.out.println("\nOptimal Redispatch Results:");
            while (variter.hasNext()){
                LPVariable var = (LPVariable)variter.next();
                // Every variable is printed, slacks included, with its value multiplied by 100 and
                // labelled MW.
                System.out.println(var.VariableName + " = " + OutputFormatter.format(var.GetValue()*100) + " MW");
            }
            
           
            // Determine LMPs
            double[] AreaConstraint = new double[5];
            // Each row repeats one constraint's coefficient for all five buses: -1 for the balance
            // row and -ISF for each line row.
            for (int k=0; k<5; k++){AreaConstraint[k] = -1.0;}
            
            
            double[] Line1Constraint = new double[5];
            
            for (int k=0; k<5; k++){Line1Constraint[k] = -ISF[0][k];}
       
            
            
            double[] Line3Constraint = new double[5];
            for (int k=0; k<5; k++){Line3Constraint[k] = -ISF[2][k];}

            
            
            // The rows are stacked in the order the constraints were added to LPConstraints,
            // pairing each with one entry of lambda.
            double[][] totalmatrix = new double[3][5];
            totalmatrix[0] = AreaConstraint;
            totalmatrix[1] = Line1Constraint;
            totalmatrix[2] = Line3Constraint;
            
            // (-lambda)^T times the 3x5 matrix gives five prices. Bus k comes to λ0 + λ1·ISF[0][k]
            // + λ2·ISF[2][k], so bus 1 gets λ0 alone.
            double[] LMPs = (lambda.times(-1.0)).transpose().times(new Matrix(totalmatrix)).getColumnPackedCopy();
            System.out.println("\nLMP Results:");
            for(int k=0; k<LMPs.length; k++){
                // Each price is divided by 100, the factor the values were multiplied by above,
                // before printing as $/MW.
                System.out.println("LMP at bus " + (k+1) + " is $" + OutputFormatter.format(LMPs[k]/100) + "/MW");
            }
            
        } catch (LPException e){
            // Any LPException raised inside the try ends the run here, and nothing after the
            // failing call is printed, LMPs included.
            System.out.println("An error occurred when setting up the LP problem.");
            System.out.println(e.getMessage());
        }
    }
}
