package edu.fenvalin.power.lpsolver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A variable whose cost is a piecewise-linear curve of slope segments; SetValue places it on the
 * curve and caches the slope and bounds that apply from that point.
 */
public class LPVariable implements Serializable
{
    public String VariableName;
    private double _Value;
    // Value of the variable that can be set by the user
    // If set outside the defined segment range, an exception will be thrown
    private boolean _CanGoUpOrDown = false;
    // Is true when the variable is on the edge between two segments
    private double _CurrentCost;
    // If _CanGoUpOrDown==false, this is the cost associated with a change in the variable
    private double[] _CurrentCostUpAndDown = new double[2];
    // If _CanGoUpOrDown==true, array is [x1,x2] where x1 is the cost if it goes up and x2 is the cost if it goes down
    private boolean _AtLowerBound = false;
    // Is true when the _CurrentBounds[] correspond to a lower boundary
    private double[] _CurrentBounds = new double[2];
    // If _CanGoUpOrDown==false, this is the current bounds of the variable it can move without changing its cost
    private double[][] _CurrentBoundsUpAndDown = new double[2][2];
    // If _CanGoUpOrDown==true, array is [[y1,y2],[y3,y4]] where y1 is lower bound if going up, y2 is upper bound if going up,
    // y3 is lower bound if going down, and y4 is upper bound if going down
    private ArrayList LPCostCurve = new ArrayList();
    // Value must lie on this curve, it's a list of piece-wise segments
    private ArrayList backupCostCurve = null;
    private double LeftBoundary;
    private double RightBoundary;
    private boolean UsePenaltyBoundary;
    private double PenaltyCost;
    public void backupCostCurve(){
        // Copies the list but not the segments, so later AddCostSegment or clearCostCurve calls
        // leave the backup intact.
        backupCostCurve = new ArrayList(LPCostCurve);
    }
    public void clearCostCurve(){
        LPCostCurve.clear();
    }
    public double getLeftBoundary(){
        return LeftBoundary;
    }
    public double getRightBoundary(){
        return RightBoundary;
    }
    public void setToZeroCost(){
        //Sets the cost of the Variable to zero
        LPCostCurve.clear();
        // Values below 0 are then rejected by SetValue, apart from its round-off tolerance for
        // non-basis variables.
        AddCostSegment(0.0,Double.POSITIVE_INFINITY,0.0);
    }
    
    public void restoreCostCurve(){
        // Without an earlier backupCostCurve call the current curve is kept. Restoring copies the
        // backup again, so it can be restored more than once.
        if (backupCostCurve != null)
            LPCostCurve = new ArrayList(backupCostCurve);
    }
    
    /**
     * The boundaries are only stored. SetValue checks values against the cost segments, so a
     * segment must be added before any value is set.
     */
    public LPVariable(String VariableName, double LeftBoundary, double RightBoundary){
        this.VariableName = VariableName;
        this.UsePenaltyBoundary = false;
        this.LeftBoundary = LeftBoundary;
        this.RightBoundary = RightBoundary;
    }
        
    public void AddCostSegment(double LeftEndpoint, double RightEndpoint, double Cost){ //Cost is Slope units
        // Segments are kept in call order with no sorting or overlap check, and SetValue's
        // searches depend on that order.
        LPCostSegment addsegment = new LPCostSegment(LeftEndpoint, RightEndpoint, Cost);
        LPCostCurve.add(addsegment);
    }
    
    public void AddCostSegmentWithPenalties(double costWithinBounds, double LeftEndpoint, double RightEndpoint, double penaltyCost){ //Cost is Slope units
        // Slope -penaltyCost below the range makes cost rise when moving down. Example (10, 2, 5,
        // 100): (-inf,2] slope -100, [2,5] slope 10, [5,+inf) slope 100. Equal endpoints skip the
        // zero-width middle segment, leaving two penalty segments that meet at one point.
        if (LeftEndpoint != RightEndpoint){
            AddCostSegment(Double.NEGATIVE_INFINITY,LeftEndpoint, -penaltyCost);
            AddCostSegment(LeftEndpoint,RightEndpoint,costWithinBounds);    
            AddCostSegment(RightEndpoint,Double.POSITIVE_INFINITY, penaltyCost);
        } else {
            AddCostSegment(Double.NEGATIVE_INFINITY,LeftEndpoint, -penaltyCost);
            AddCostSegment(RightEndpoint,Double.POSITIVE_INFINITY, penaltyCost);
        }
    }
    
    /**
     * Same as above, but 0 is always an endpoint. With LeftEndpoint 2, both (-inf,0] and [0,2]
     * carry slope -penaltyCost. With a range that straddles 0, the in-range cost is split at 0.
     */
    public void AddCostSegmentWithPenaltiesIncludeZeroBreakpoint(double costWithinBounds, double LeftEndpoint, double RightEndpoint, double penaltyCost){ //Cost is Slope units
        if(LeftEndpoint>0.0){
                AddCostSegment(Double.NEGATIVE_INFINITY,0, -penaltyCost);
                AddCostSegment(0,LeftEndpoint, -penaltyCost);
                AddCostSegment(LeftEndpoint,RightEndpoint,costWithinBounds);    
                AddCostSegment(RightEndpoint,Double.POSITIVE_INFINITY, penaltyCost);
        }else{
              if(RightEndpoint<0.0){
                AddCostSegment(Double.NEGATIVE_INFINITY,LeftEndpoint, -penaltyCost);
                AddCostSegment(LeftEndpoint,RightEndpoint,costWithinBounds);
                AddCostSegment(RightEndpoint,0, penaltyCost);
                AddCostSegment(0,Double.POSITIVE_INFINITY, penaltyCost);
            } else{
                AddCostSegment(Double.NEGATIVE_INFINITY,LeftEndpoint, -penaltyCost);
                AddCostSegment(LeftEndpoint,0,costWithinBounds);
                AddCostSegment(0,RightEndpoint,costWithinBounds);
                AddCostSegment(RightEndpoint,Double.POSITIVE_INFINITY, penaltyCost);
            }
        }
    }
    
    
    public boolean CanGoUpOrDown(){
        return this._CanGoUpOrDown;
    }
    
    /**
     * Non-basis values are snapped to a segment endpoint; basis values are kept as given. If no
     * segment holds the value, the value becomes NaN and LPException is thrown.
     */
    public void SetValue(double Value, boolean BasisVariable) throws LPException{   //Value needs to lie in one of the segments            
        boolean foundsegment = false;
        if (!BasisVariable){
            Iterator costiter = LPCostCurve.iterator();
            boolean foundendpoint = false;
            double tolerance = 0.00001;   //  tolerance for round-off error
            while (costiter.hasNext() & !foundendpoint){
                LPCostSegment costseg = (LPCostSegment)costiter.next();
                // The first segment within tolerance wins, and the value moves to its nearer
                // endpoint, with a tie going right. A half-infinite segment always sends it to the
                // finite end, so 5 on [0,+inf) becomes 0.
                if((Value >= (costseg.LeftEndpoint-tolerance)) & (Value <= (costseg.RightEndpoint+tolerance))){
                    if((Value - costseg.LeftEndpoint) < (costseg.RightEndpoint-Value)){
                        Value = costseg.LeftEndpoint;
                        foundendpoint = true; 
                    } else {
                        Value = costseg.RightEndpoint;
                        foundendpoint = true;
                    }
                }
            }
            
            this._Value = Value;
            
            LPCostSegment DownSegment = null;
            LPCostSegment UpSegment = null;
            costiter = LPCostCurve.iterator();
            // All segments are scanned, so a value on a shared breakpoint records both the segment
            // starting there (up) and the one ending there (down). Exact equality works because
            // the value was snapped.
            while (costiter.hasNext()){
                LPCostSegment costseg = (LPCostSegment)costiter.next();
                if(((Value >= costseg.LeftEndpoint) & (Value <= costseg.RightEndpoint))){
                    foundsegment = true;
                    if (Value == costseg.LeftEndpoint){
                        UpSegment = costseg;
                    } else {
                        DownSegment = costseg;
                    }
                }       
            }           
            
            if(((UpSegment!=null) | (DownSegment !=null))){
                // Only a segment ending here means the variable sits at its upper end and can only
                // move down at this cost.
                if(UpSegment==null){
                    this._CanGoUpOrDown = false;
                    this._AtLowerBound = false;
                    this._CurrentCost = DownSegment.Cost;
                    this._CurrentBounds[0] = DownSegment.LeftEndpoint;
                    this._CurrentBounds[1] = DownSegment.RightEndpoint;
                } else if(DownSegment==null) {
                    this._CanGoUpOrDown = false;
                    this._AtLowerBound = true;
                    this._CurrentCost = UpSegment.Cost;
                    this._CurrentBounds[0] = UpSegment.LeftEndpoint;
                    this._CurrentBounds[1] = UpSegment.RightEndpoint;
                } else 
                {
                    // On a breakpoint the single cost and bounds become NaN, so callers must check
                    // CanGoUpOrDown and read the up/down arrays.
                    this._CanGoUpOrDown = true;
                    this._CurrentCostUpAndDown[0] = UpSegment.Cost;
                    this._CurrentCostUpAndDown[1] = DownSegment.Cost;
                    this._CurrentBoundsUpAndDown[0][0] = UpSegment.LeftEndpoint;
                    this._CurrentBoundsUpAndDown[0][1] = UpSegment.RightEndpoint;
                    this._CurrentBoundsUpAndDown[1][0] = DownSegment.LeftEndpoint;
                    this._CurrentBoundsUpAndDown[1][1] = DownSegment.RightEndpoint;
                    this._CurrentCost = Double.NaN;
                    this._CurrentBounds[0] = Double.NaN;
                    this._CurrentBounds[1] = Double.NaN;
                }                
            }
        } else {
            // A basis variable takes the first containing segment, with no tolerance and no
            // snapping.
            Iterator costiter = LPCostCurve.iterator();
            while (costiter.hasNext() & !foundsegment){
                LPCostSegment costseg = (LPCostSegment)costiter.next();
                if((Value >= costseg.LeftEndpoint) & (Value <= costseg.RightEndpoint)){
                    this._CurrentCost = costseg.Cost;
                    this._CurrentBounds[0] = costseg.LeftEndpoint;
                    this._CurrentBounds[1] = costseg.RightEndpoint;
                    foundsegment = true;  
                    this._Value = Value;
                }
            } 
        }
 
        if ((!foundsegment)){
            LPException ValueInvalidException = new LPException(this.VariableName + " = " + Value + " is not a valid assignment because " + Value + " does not lie within any defined cost segments.");
            // NaN keeps GetValue from returning a stale value after the failure.
            this._Value = Double.NaN;
            throw ValueInvalidException;
        }

    }

    public double GetValue(){
        return this._Value;
    }
    
    public double GetCost(){
        return this._CurrentCost;
    }
    
    /**
     * The getters return the internal arrays, which later SetValue calls overwrite in place. A
     * held reference sees the new contents, and writes to it change this variable.
     */
    public double[] GetCostUpAndDown(){
        return this._CurrentCostUpAndDown;
    }
    
    public double[] GetBounds(){
        return this._CurrentBounds;
    }
    
    public double[][] GetBoundsUpAndDown(){
        return this._CurrentBoundsUpAndDown;
    }
    
    public boolean AtLowerBound(){
        return this._AtLowerBound;
    }
    
    
    /**
     * Cost is the slope per unit of change within [LeftEndpoint, RightEndpoint].
     */
    private class LPCostSegment implements Serializable
    {
        double LeftEndpoint;
        double RightEndpoint;
        double Cost;
        
        public LPCostSegment(double LeftEndpoint, double RightEndpoint, double Cost){
            this.LeftEndpoint =  LeftEndpoint;
            this.RightEndpoint = RightEndpoint;
            this.Cost = Cost;
        }
    }
    
}
