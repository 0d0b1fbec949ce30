/*
 * Stores a Markov chain as a state list and a transition list, plus a probability list kept
 * parallel to the transitions, where entry i is the probability of transition i. The constructor
 * copies the caller's elements into its own lists, and the getters return those lists directly.
 */
package reachability;

import java.util.ArrayList;

public class MC
{
    private ArrayList<Integer> states = new ArrayList<>();
    private ArrayList<Transition> transitions = new ArrayList<>();
    private ArrayList<Double> probabilities = new ArrayList<>();
    
// constructor
    public MC
    (
        ArrayList<Integer> states,
        ArrayList<Transition> transitions,
        ArrayList<Double> probabilities
    )
    {
        for (int i = 0; i < states.size(); i++)
            this.states.add(i, states.get(i));
        
        for (int i = 0; i < transitions.size(); i++)
        {
            this.transitions.add(i, transitions.get(i));
            // Reads probabilities by transition index, so the probability list must be at least as
            // long as the transition list.
            this.probabilities.add(i, probabilities.get(i));
        }
    }

// get states, transitions, probabilities
    public ArrayList<Integer> getStates()
    {
        return states;
    }
    
    public ArrayList<Transition> getTransitions()
    {
        return transitions;
    }
    
    public ArrayList<Double> getProbabilities()
    {
        return probabilities;
    }
}
