/*
 * Stores one rule: a source state, a vector of counter changes and a target state, printed as
 * (source, vector, target). The constructor copies the vector, so callers can reuse one scratch
 * vector for many rules.
 */
package reachability;

import java.util.Vector;

public class Rule
{
    private final int state1;
    private final Vector<Integer> vector = new Vector<>();
    private final int state2;
    
// constructor
    public Rule(int state1, Vector<Integer> vector, int state2)
    {
        this.state1 = state1;
        this.vector.addAll(vector);
        this.state2 = state2;
    }

// get states and vector
    public int getState1()
    {
        return state1;
    }

    public Vector<Integer> getVector()
    {
        return vector;
    }

    public int getState2()
    {
        return state2;
    }

// string of a rule
    @Override
    public String toString()
    {
        return "(" + state1 + ", " + vector + ", " + state2 + ")";
    }
}
