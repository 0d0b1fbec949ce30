/*
 * Holds a configuration: a control state plus a vector of integer counters. It compares
 * configurations component-wise for order, strict order and equality, and each comparison first
 * requires the same state. The constructor copies the given vector, but getVector hands out the
 * stored one.
 */
package reachability;

import java.util.Vector;

public class Configuration
{
    private final int state;
    private final Vector<Integer> vector = new Vector<>();
    
// constructor
    public Configuration(int state, Vector<Integer> vector)
    {
        this.state = state;
        // Copies the components, so later changes to the caller's vector leave this configuration
        // unchanged.
        this.vector.addAll(vector);
    }

// get a state
    public int getState()
    {
        return state;
    }
    
// get a vector
    public Vector<Integer> getVector()
    {
        // Returns the stored vector itself, so a caller that modifies it modifies this
        // configuration.
        return vector;
    }

// p <= q: same state and every component of p is at most the one of q
    public boolean isLessOrEqual(Configuration configuration2)
    {
        if (state == configuration2.getState())
        {
            // Iterates over this vector's length, so the other configuration's vector must be at
            // least as long.
            for (int i = 0; i < vector.size(); i++)
            {
                if (vector.get(i) > configuration2.getVector().get(i))
                    return false;
            }
            
            return true;
        }
        
        return false;
    }
    
// p < q: p <= q and at least one component differs
    public boolean isLess(Configuration configuration2)
    {
        // Counts equal components; the strict order fails when every component is equal. Example:
        // [1, 2] against [1, 3] counts 1 of 2 and returns true, while [1, 2] against [1, 2] counts
        // 2 and returns false.
        int auxiliaryVariable = 0;
        
        if (state == configuration2.getState())
        {
            for (int i = 0; i < vector.size(); i++)
            {
                if (vector.get(i) > configuration2.getVector().get(i))
                    return false;
                
                if (vector.get(i).equals(configuration2.getVector().get(i)))
                    auxiliaryVariable++;
            }
            
            if (auxiliaryVariable == vector.size())
                return false;
            
            return true;
        }
        
        return false;
    }
    
// string of a configuration
    @Override
    public String toString()
    {
        // The int is concatenated with the vector's text, so state 0 with [1, 1] gives 0[1, 1].
        return state + vector.toString();
    }
    
// 'p equals q'
    public boolean equals(Configuration configuration2)
    {
        if (state == configuration2.getState())
        {
            for (int i = 0; i < vector.size(); i++)
                if (!vector.get(i).equals(configuration2.getVector().get(i)))
                    return false;
            
            return true;
        }
        
        return false;
    }
}
