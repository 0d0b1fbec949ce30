/*
 * Holds a weighted rule system: a dimension, a list of states, a list of rules and one weight per
 * rule, where weight i belongs to rule i. The constructor copies the list elements, so later
 * changes to the caller's lists do not reach it, but the Rule objects themselves are shared. The
 * getters return the stored lists.
 */
package reachability;

import java.util.ArrayList;

public class PVASS
{
    private int dimension;
    private ArrayList<Integer> states = new ArrayList<>();
    private ArrayList<Rule> rules = new ArrayList<>();
    private ArrayList<Integer> weights = new ArrayList<>();
    
// constructor
    public PVASS(int dimension, ArrayList<Integer> states, ArrayList<Rule> rules, ArrayList<Integer> weights)
    {
        this.dimension = dimension;
        
        for (int i = 0; i < states.size(); i++)
            this.states.add(states.get(i));
        
        this.rules.addAll(rules);
        this.weights.addAll(weights);
    }

// get a dimension, states, rules, weights
    public int getDimension()
    {
        return dimension;
    }
    
    public ArrayList<Integer> getStates()
    {
        return states;
    }
    
    public ArrayList<Rule> getRules()
    {
        return rules;
    }
    
    public ArrayList<Integer> getWeights()
    {
        return weights;
    }
}
