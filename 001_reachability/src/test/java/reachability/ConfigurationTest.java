/*
 * Job 4: the order on configurations that the backward search of VASS rests on.
 */
package reachability;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ConfigurationTest
{
    private static Configuration configuration(int state, Integer... vector)
    {
        return new Configuration(state, new Vector<>(Arrays.asList(vector)));
    }
    
    @Test
    void ordersComponentWiseWithinOneState()
    {
        // p = 0[1, 2] is the left side of every comparison below; each case varies the right
        // side's vector or state.
        Configuration p = configuration(0, 1, 2);
        
        // equal vectors
        assertTrue(p.isLessOrEqual(configuration(0, 1, 2)));
        assertFalse(p.isLess(configuration(0, 1, 2)));
        assertTrue(p.equals(configuration(0, 1, 2)));
        
        // a strictly smaller one
        assertTrue(p.isLessOrEqual(configuration(0, 1, 3)));
        assertTrue(p.isLess(configuration(0, 1, 3)));
        assertFalse(configuration(0, 1, 3).isLessOrEqual(p));
        assertFalse(p.equals(configuration(0, 1, 3)));
        
        // an incomparable one
        assertFalse(p.isLessOrEqual(configuration(0, 2, 1)));
        // [1, 2] against [2, 1]: the first component is smaller but the second larger, so neither
        // direction of the order holds.
        assertFalse(p.isLess(configuration(0, 2, 1)));
        assertFalse(configuration(0, 2, 1).isLessOrEqual(p));
        
        // a different state
        assertFalse(p.isLessOrEqual(configuration(1, 1, 2)));
        // 1[2, 3] is larger than 0[1, 2] in every component, yet isLess is expected false because
        // the states differ.
        assertFalse(p.isLess(configuration(1, 2, 3)));
        assertFalse(p.equals(configuration(1, 1, 2)));
    }
}
