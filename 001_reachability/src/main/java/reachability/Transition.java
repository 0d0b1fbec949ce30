/*
 * Stores one transition of a Markov chain: a source state and a target state. Its probability is
 * kept beside it in the chain's probability list.
 */
package reachability;

public class Transition
{
    private final int state1;
    private final int state2;
    
// constructor
    public Transition(int state1, int state2)
    {
        this.state1 = state1;
        this.state2 = state2;
    }

// get states
    public int getState1()
    {
        return state1;
    }

    public int getState2()
    {
        return state2;
    }
}
