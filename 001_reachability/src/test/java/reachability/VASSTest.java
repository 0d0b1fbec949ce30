/*
 * Job 3: coverability in a VASS by the backward search over minimal configurations.
 */
package reachability;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class VASSTest
{
    private static Configuration configuration(int state, int counter)
    {
        return new Configuration(state, new Vector<>(List.of(counter)));
    }
    
    private static VASS vass(int numberOfStates, Rule... rules)
    {
        ArrayList<Integer> states = new ArrayList<>();
        
        for (int i = 0; i < numberOfStates; i++)
            states.add(i);
        
        return new VASS(1, states, new ArrayList<>(Arrays.asList(rules)));
    }
    
    private static Rule rule(int state1, int change, int state2)
    {
        return new Rule(state1, new Vector<>(List.of(change)), state2);
    }
    
    @Test
    void coversByIncrementsAndStopsWhenLevelsStabilise()
    {
        VASS increment = vass(1, rule(0, 1, 0));
        
        assertTrue(increment.coverability2(configuration(0, 1), configuration(0, 5)));
        // a target already at most the start
        assertTrue(increment.coverability1(configuration(0, 5), configuration(0, 3)));
        // going backwards through a +1 rule never takes a counter below 1
        assertFalse(increment.coverability2(configuration(0, 0), configuration(0, 5)));
        
        assertFalse(vass(1, rule(0, -1, 0)).coverability2(configuration(0, 1), configuration(0, 5)));
        // a counter at 0 stays at 0 going backwards through a +1 rule, so 1[0] cannot use the
        // -1 rule
        assertFalse(vass(2, rule(0, 1, 0), rule(1, -1, 0)).coverability2(configuration(1, 0), configuration(0, 0)));
    }
    
    @Test
    void appliesRulesBackwardsFromTheirTargetState()
    {
        VASS s = vass(2, rule(0, -1, 1));
        
        assertTrue(s.coverability2(configuration(0, 5), configuration(1, 3)));
        assertFalse(s.coverability2(configuration(1, 5), configuration(0, 3)));
    }
    
    @Test
    void coverability1StopsAfterTheSizeBound()
    {
        // one state in dimension 1 bounds the search at 22 rounds; 0[30] needs 29
        VASS increment = vass(1, rule(0, 1, 0));
        
        assertFalse(increment.coverability1(configuration(0, 1), configuration(0, 30)));
        assertTrue(increment.coverability2(configuration(0, 1), configuration(0, 30)));
    }
}
