/*
 * Pairs a configuration with a vector and copies both on construction. The configuration is
 * rebuilt from its state and vector, and the Configuration constructor copies that vector again,
 * so the tuple keeps its own copies. It prints as (configuration, vector).
 */
package reachability;

import java.util.Vector;

public class Tuple
{
    private final Configuration configuration;
    private final Vector<Integer> vector = new Vector<>();
    
// constructor
    public Tuple(Configuration configuration, Vector<Integer> vector)
    {
        this.configuration = new Configuration(configuration.getState(), configuration.getVector());
        this.vector.addAll(vector);
    }

// get a configuration and vector
    public Configuration getConfiguration()
    {
        return configuration;
    }

    public Vector<Integer> getVector()
    {
        return vector;
    }

// string of a tuple
    @Override
    public String toString()
    {
        return "(" + configuration + ", " + vector + ")";
    }
}
