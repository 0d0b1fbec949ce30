/*
 * Runs a randomized experiment over 60 generated instances. For each, it builds a weighted rule
 * system, derives a Markov chain from it and finds the chain's bottom strongly connected
 * components. For each bottom component it computes a stationary distribution, a per-counter trend
 * and Bellman-Ford bounds, then passes two configurations to the VASS methods coverability1 and
 * coverability2. Data flows from the generated rules and weights into a PVASS, then into an MC
 * with summed transition probabilities, then into a Digraph for Tarjan's SCCs and an
 * EdgeWeightedDigraph per component. Rules, probabilities1 and weights stay index-aligned
 * throughout, and each instance ends with a coloured true or false.
 */
package reachability;

import Jama.Matrix;

import edu.princeton.cs.algorithms.BellmanFordSP;
import edu.princeton.cs.algorithms.Digraph;
import edu.princeton.cs.algorithms.DirectedEdge;
import edu.princeton.cs.algorithms.EdgeWeightedDigraph;
import edu.princeton.cs.algorithms.TarjanSCC;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class Reachability
{
    /**
     * ANSI escape sequences that reset the terminal colour or switch text to red or blue; main
     * uses them to colour the final verdict.
     */
    public static final String ANSI_RESET = "\u001B[0m";
    public static final String ANSI_RED = "\u001B[31m";
    public static final String ANSI_BLUE = "\u001B[34m";
    
    /**
     * Takes no arguments; the nested loops run 2 × 3 × 10 = 60 iterations, and each one builds and
     * tests an independent instance with a fresh Random.
     */
    public static void main(String[] args)
    {
        // PVASS S a konfiguracia p1
        
        for (int dimension = 1; dimension <= 2; dimension++)                        // generate dimension (1 or 2)
        {
            for (int numberOfStates = 2; numberOfStates <= 4; numberOfStates++)     // generate number of states (2 - 4)
            {
                for (int variety = 1; variety <= 10; variety++)                     // generate 10 deviations
                {
                    // These lists are recreated for each instance, so no states, rules or weights
                    // carry over from the previous one.
                    ArrayList<Integer> states = new ArrayList<>();
                    // A single scratch vector is reused for every generated rule; this works
                    // because the Rule constructor copies its components.
                    Vector<Integer> vector = new Vector<>();
                    ArrayList<Rule> rules = new ArrayList<>();
                    ArrayList<Integer> weights = new ArrayList<>();
                    
                    Random random = new Random();
                    int i, j;
                    
                    // generate states
                    for (i = 0; i < numberOfStates; i++)
                        states.add(i);
                    
                    // Fills the vector to the dimension first, so that set(j, ...) below has slots
                    // to overwrite.
                    for (i = 0; i < dimension; i++)
                        vector.add(0);
                    
                    // generate rules 1
                    for (i = 0; i < numberOfStates; i++)
                    {
                        // Each component is drawn from {-1, 0, 1}, because nextInt(3) returns 0, 1
                        // or 2.
                        for (j = 0; j < dimension; j++)
                            vector.set(j, random.nextInt(3) - 1);
                        
                        // One rule per source state guarantees that every state has an outgoing
                        // rule, and therefore an outgoing transition; as a result every bottom
                        // component has transitions inside it.
                        rules.add(new Rule(i, vector, random.nextInt(numberOfStates)));
                    }
                    
                    // generate rules 2
                    int numberOfRules = random.nextInt(numberOfStates * (numberOfStates - 1)) + 1;  // + 1 -> at least one additional rule candidate
                    
                    // numberOfRules lies in 1..n(n-1); with 3 states, nextInt(6) + 1 gives between
                    // 1 and 6 extra candidates.
                    for (i = 0; i < numberOfRules; i++)
                    {
                        int state1 = random.nextInt(numberOfStates);
                        
                        for (j = 0; j < dimension; j++)
                            vector.set(j, random.nextInt(3) - 1);
                        
                        int state2 = random.nextInt(numberOfStates);
                        int auxiliaryVariable1 = 0;
                        
                        // A candidate is dropped if a rule with the same source, target and vector
                        // already exists; Vector.equals compares the components, not identity.
                        for (j = 0; j < rules.size(); j++)
                            if (state1 == rules.get(j).getState1() && vector.equals(rules.get(j).getVector()) && state2 == rules.get(j).getState2())
                                auxiliaryVariable1 = -1;
                        
                        // auxiliaryVariable1 is still 0 only when no duplicate was found.
                        if (auxiliaryVariable1 == 0)
                            rules.add(new Rule(state1, vector, state2));
                    }
                    
                    // generate weights
                    for (i = 0; i < rules.size(); i++)
                        weights.add(i, random.nextInt(10) + 1);
                    
                    // PVASS S
                    PVASS s = new PVASS(dimension, states, rules, weights);
                    
                    // print PVASS S
                    System.out.print("PVASS S rozmeru " + dimension + " = (" + states + ", {");
                    
                    for (i = 0; i < rules.size(); i++)
                    {
                        System.out.print(rules.get(i));
                        if (i < rules.size() - 1)
                            System.out.print(", ");
                    }
                    
                    // Weights print in rule order, since weight i belongs to rule i; each weight
                    // is between 1 and 10.
                    System.out.println("}, " + weights + ")");
                    
                    // konfiguracia p1
                    Vector<Integer> vector1 = new Vector<>();
                    
                    for (i = 0; i < dimension; i++)
                        vector1.add(1);
                    
                    // p1 always sits in state 0 with every counter at 1, printed as 0[1, 1] in
                    // dimension 2.
                    Configuration configurationP1 = new Configuration(0, vector1);
                    System.out.println("Konfiguracia p1 = " + configurationP1);
                    
                    // MC C
                    ArrayList<Transition> transitions = new ArrayList<>();
                    // probabilities1 is indexed like the rules, while probabilities2 is indexed
                    // like the transitions.
                    ArrayList<Double> probabilities1 = new ArrayList<>();
                    ArrayList<Double> probabilities2 = new ArrayList<>();
                    
                    // trend[j] is recomputed for each bottom component as the expected change of
                    // counter j per step under the stationary distribution.
                    double[] trend = new double[dimension];
                    
                    // A scratch rule list shared by all bottom components and cleared before each
                    // use.
                    ArrayList<Rule> rules2 = new ArrayList<>();
                    // The effect vector of the auxiliary rules into the bottom sink, so those
                    // edges weigh 0 for every counter.
                    Vector<Integer> vectorOfZeros = new Vector<>();
                    
                    for (i = 0; i < dimension; i++)
                        vectorOfZeros.add(i, 0);
                    
                    boolean[] isDecreasing = new boolean[dimension];
                    boolean[] isDiverging = new boolean[dimension];
                    
                    // vector2 and vector3 are filled with add(j, ...) and so must be empty when
                    // each component's check begins.
                    Vector<Integer> vector2 = new Vector<>();
                    Vector<Integer> vector3 = new Vector<>();
                    
                    int auxiliaryVariable3 = 0;                                 // 1 once "true" has been printed
                    
                    // generate transitions
                    for (i = 0; i < s.getRules().size(); i++)
                    {
                        // Rules that share a source and a target collapse into one transition,
                        // whatever their vectors or weights.
                        int auxiliaryVariable1 = 0;
                        
                        for (j = 0; j < transitions.size(); j++)
                            if
                            (
                                s.getRules().get(i).getState1() == transitions.get(j).getState1() &&
                                s.getRules().get(i).getState2() == transitions.get(j).getState2()
                            )
                                auxiliaryVariable1 = -1;
                        
                        if (auxiliaryVariable1 == 0)
                            transitions.add(new Transition(s.getRules().get(i).getState1(), s.getRules().get(i).getState2()));
                    }
                    
                    // initialize probabilities1
                    for (i = 0; i < s.getRules().size(); i++)
                        probabilities1.add(1.0);
                    
                    // generate probabilities1
                    for (i = 0; i < transitions.size(); i++)
                    {
                        // Sums the weights of all rules leaving the transition's source; each
                        // weight is at least 1, so the sum is never zero.
                        double totalWeight = 0.0;
                        
                        for (j = 0; j < s.getRules().size(); j++)
                            if (transitions.get(i).getState1() == s.getRules().get(j).getState1())
                                totalWeight += s.getWeights().get(j);
                        
                        // probabilities1 was pre-filled with 1.0 only so that set(j, ...) has an
                        // index; every rule's pair appears among the transitions, so every entry
                        // is overwritten here.
                        double probability = 0.0;
                        
                        for (j = 0; j < s.getRules().size(); j++)
                            if (transitions.get(i).getState1() == s.getRules().get(j).getState1() && transitions.get(i).getState2() == s.getRules().get(j).getState2())
                            {
                                // Example: state 0 has rules of weight 2 and 3 to state 1 and
                                // weight 5 to state 0, so the total is 10 and the rules get 0.2,
                                // 0.3 and 0.5. The transition 0→1 then gets 0.5, and 0→0 also gets
                                // 0.5.
                                probabilities1.set(j, s.getWeights().get(j) / totalWeight);
                                probability += probabilities1.get(j);
                            }
                        
                        // add(i, ...) appends, because i always equals the current size.
                        probabilities2.add(i, probability);
                    }
                    
                    // MC C
                    MC mc = new MC(states, transitions, probabilities2);
                    
                    // SCC
                    Digraph g1 = new Digraph(mc.getStates().size());
                    
                    // States are numbered 0..n-1, so they serve directly as Digraph vertices.
                    for (i = 0; i < mc.getTransitions().size(); i++)
                        g1.addEdge(mc.getTransitions().get(i).getState1(), mc.getTransitions().get(i).getState2());
                    
                    TarjanSCC scc = new TarjanSCC(g1);
                    ArrayList<ArrayList<Integer>> sccs = new ArrayList<>();
                    
                    // Creates one bucket per component id. Vertices are added in ascending order,
                    // so each bucket is sorted and its first element is its smallest state.
                    for (i = 0; i < scc.count(); i++)
                        sccs.add(i, new ArrayList<>());
                    
                    for (int v = 0; v < g1.V(); v++)
                        sccs.get(scc.id(v)).add(v);
                        
                    // factorial of a dimension
                    int factorialOfDimension = 1;
                    
                    // dimension! is 1 for dimension 1 and 2 for dimension 2; it feeds the bound c.
                    for (i = 2; i <= dimension; i++)
                        factorialOfDimension *= i;
                    
                    // BSCC
                    for (i = 0; i < sccs.size(); i++)
                    {
                        // A component is bottom when no transition starts inside it and ends
                        // outside it; auxiliaryVariable1 becomes -1 as soon as one such transition
                        // is found.
                        int auxiliaryVariable1 = 0;
                        
                        for (j = 0; j < mc.getTransitions().size(); j++)
                        {
                            if
                            (
                                sccs.get(i).contains(mc.getTransitions().get(j).getState1()) &&
                                !sccs.get(i).contains(mc.getTransitions().get(j).getState2())
                            )
                                auxiliaryVariable1 = -1;
                        }
                        
                        if (auxiliaryVariable1 == 0)
                        {
                            // stationary distribution - solving the system of linear equations
                            double[][] a = new double[sccs.get(i).size() + 1][sccs.get(i).size()];
                            
                            // x[k] is the state that column k stands for; it mirrors the
                            // component's list, so row j+1 and column j refer to the same state.
                            int[] x = new int[sccs.get(i).size()];
                            // Both matrices have one extra row: row 0 holds all ones with b = 1,
                            // which forces the distribution to sum to 1, and the remaining rows
                            // have b = 0.
                            double[][] b = new double[sccs.get(i).size() + 1][1];
                            
                            System.out.print("BSCC : ");
                            
                            for (j = 0; j < sccs.get(i).size(); j++)
                            {
                                // a (horizontal)
                                a[0][j] = 1;
                                
                                // x
                                x[j] = sccs.get(i).get(j);
                                
                                // print BSCC
                                System.out.print(sccs.get(i).get(j));
                                
                                if (j < sccs.get(i).size() - 1)
                                    System.out.print(", ");
                            }
                            
                            System.out.println();
                            
                            // b (vertical)
                            b[0][0] = 1;
                            
                            // a (vertical)
                            for (j = 0; j < sccs.get(i).size(); j++)
                            {
                                // Row j+1 encodes mi_j − Σ_k P(x_k → s_j)·mi_k = 0: the diagonal
                                // starts at 1, and the probability of each incoming transition is
                                // placed in the column of its source.
                                for (int k = 0; k < x.length; k++)
                                {
                                    auxiliaryVariable1 = 0;
                                    
                                    if (sccs.get(i).get(j) == x[k])
                                    {
                                        a[j + 1][k] = 1;
                                        auxiliaryVariable1 = 1;
                                    }
                                    
                                    for (int l = 0; l < mc.getTransitions().size(); l++)
                                    {
                                        if
                                        (
                                            sccs.get(i).get(j) == mc.getTransitions().get(l).getState2() &&
                                            x[k] == mc.getTransitions().get(l).getState1()
                                        )
                                        {
                                            // A self-loop subtracts from the 1 already on the
                                            // diagonal; every other pair has at most one
                                            // transition, so assigning the negative probability is
                                            // enough. Example: a self-loop of 0.4 leaves 1 − 0.4 =
                                            // 0.6 on the diagonal.
                                            if (mc.getTransitions().get(l).getState1() == mc.getTransitions().get(l).getState2())
                                                a[j + 1][k] -= mc.getProbabilities().get(l);
                                            else
                                                a[j + 1][k] = -mc.getProbabilities().get(l);
                                            
                                            auxiliaryVariable1 = 1;
                                        }
                                    }
                                    
                                    // An entry that is neither on the diagonal nor fed by a
                                    // transition ends up 0.
                                    if (auxiliaryVariable1 == 0)
                                        a[j + 1][k] = 0;
                                }
                                
                                b[j + 1][0] = 0;
                            }
                            
                            // With n+1 rows and n columns, Jama's solve uses a QR least-squares
                            // solution, returning an n × 1 matrix whose row k holds mi for state
                            // x[k].
                            Matrix a2 = new Matrix(a);
                            Matrix b2 = new Matrix(b);
                            
                            // mi = stationary distribution
                            double[][] mi = a2.solve(b2).getArray();
                            
                            // trend
                            for (j = 0; j < dimension; j++)
                            {
                                // trend[j] = Σ_k mi_k · Σ over rules leaving x[k] of probability ×
                                // component j. Example: a one-state component with rules of +1 at
                                // 0.3 and −1 at 0.7 has mi = 1 and trend −0.4.
                                trend[j] = 0;
                                
                                for (int k = 0; k < sccs.get(i).size(); k++)
                                {
                                    double change = 0;
                                    
                                    // Uses the per-rule probabilities1 rather than the
                                    // per-transition sum, because rules sharing a pair can carry
                                    // different vectors.
                                    for (int l = 0; l < s.getRules().size(); l++)
                                        if (sccs.get(i).get(k) == s.getRules().get(l).getState1())
                                            change += probabilities1.get(l) * s.getRules().get(l).getVector().get(j);
                                    
                                    trend[j] += mi[k][0] * change;
                                }
                                
                                // The least-squares mi leaves rounding residue, so a trend within
                                // 1e-12 of zero is taken as zero.
                                if (Math.abs(trend[j]) < 1e-12)
                                    trend[j] = 0;
                                
                                System.out.println("Trend[" + j + "] = " + trend[j]);
                            }
                            
                            // bottom is the index just past the local states, used as an extra
                            // sink vertex.
                            int bottom = sccs.get(i).size();
                            rules2.clear();
                            // pravidla zo scc
                            for (j = 0; j < s.getRules().size(); j++)
                            {
                                // Rules inside the component are renumbered to their positions in
                                // the component's list, so the local states are 0..size-1 in the
                                // graph.
                                if
                                (
                                    sccs.get(i).contains(s.getRules().get(j).getState1()) &&
                                    sccs.get(i).contains(s.getRules().get(j).getState2())
                                )
                                {
                                    rules2.add
                                    (
                                        new Rule
                                        (
                                            sccs.get(i).indexOf(s.getRules().get(j).getState1()),
                                            s.getRules().get(j).getVector(),
                                            sccs.get(i).indexOf(s.getRules().get(j).getState2())
                                        )
                                    );
                                }
                            }
                            
                            // bottom
                            for (j = 0; j < sccs.get(i).size(); j++)
                            {
                                // vytvorenie pravidla bot
                                rules2.add
                                (
                                    new Rule
                                    (
                                        j,
                                        vectorOfZeros,
                                        bottom
                                    )
                                );
                            }
                            
                            // botfins[j][k] is the value for counter j from local state k: -1 if a
                            // negative cycle is reachable, otherwise a positive bound.
                            int[][] botfins = new int[dimension][sccs.get(i).size()];
                            
                            long auxiliaryVariable2;
                            // auxiliaryVariable1 is reused here as the flag that at least one
                            // counter does not diverge.
                            auxiliaryVariable1 = 0;
                            
                            for (j = 0; j < dimension; j++)
                            {
                                // One vertex per local state plus the bottom sink, in a new graph
                                // for each counter. Every local state has a zero-weight edge to the
                                // sink, so the sink is always reachable and distTo(bottom) is
                                // finite whenever there is no negative cycle.
                                EdgeWeightedDigraph g2 = new EdgeWeightedDigraph(sccs.get(i).size() + 1);
                                
                                // The edges added for counter j take component j of each rule's
                                // vector as their weight.
                                for (int k = 0; k < rules2.size(); k++)
                                {
                                    g2.addEdge
                                    (
                                        new DirectedEdge
                                        (
                                            rules2.get(k).getState1(),
                                            rules2.get(k).getState2(),
                                            rules2.get(k).getVector().get(j)
                                        )
                                    );
                                }
                                
                                auxiliaryVariable2 = 0;
                                
                                //spusti sa Bellman-Ford
                                for (int k = 0; k < sccs.get(i).size(); k++)
                                {
                                    // Runs Bellman-Ford from each local state k; a negative cycle
                                    // reachable from k is a loop along which the edge weights sum
                                    // below zero.
                                    BellmanFordSP sp = new BellmanFordSP(g2, k);
                                    
                                    // Otherwise distTo(bottom) is at most 0, thanks to the direct
                                    // zero edge, and the bound is its absolute value plus 1.
                                    // Example: a path with effects −1 and −1 and then the zero
                                    // edge gives −2 and a bound of 3.
                                    if (sp.hasNegativeCycle())
                                    {
                                        botfins[j][k] = -1;
                                        auxiliaryVariable2 = -1;
                                    }
                                    else
                                        botfins[j][k] = (int) Math.abs(sp.distTo(bottom)) + 1;
                                    
                                    System.out.println("Botfin pozicia " + j + ", stav " + sccs.get(i).get(k) + ": " + botfins[j][k]);
                                }
                                
                                // isDecreasing[j] is true when any start state reached a negative
                                // cycle.
                                if (auxiliaryVariable2 == -1)
                                    isDecreasing[j] = true;
                                else
                                    isDecreasing[j] = false;
                                
                                // Counter j diverges when its trend is positive, or when its trend
                                // is zero with no negative cycle; otherwise the component is
                                // rejected.
                                if (trend[j] > 0 || (trend[j] == 0 && !isDecreasing[j]))
                                    isDiverging[j] = true;
                                else
                                {
                                    isDiverging[j] = false;
                                    auxiliaryVariable1 = -1;
                                }
                            }
                            
                            //cesta v S
                            if (auxiliaryVariable1 == 0)
                            {
                                // Refills rules2 with the original rules inside the component,
                                // this time keeping the global state numbers, for the VASS.
                                rules2.clear();
                                
                                for (j = 0; j < rules.size(); j++)
                                {
                                    if (sccs.get(i).contains(rules.get(j).getState1()) && sccs.get(i).contains(rules.get(j).getState2()))
                                        rules2.add(rules.get(j));
                                }
                                
                                // VASS S
                                VASS s2 = new VASS(dimension, sccs.get(i), rules2);
                                
                                // print VASS S
                                System.out.print("VASS S rozmeru " + dimension + " = (" + sccs.get(i) + ", {");
                                
                                for (j = 0; j < rules2.size(); j++)
                                {
                                    System.out.print(rules2.get(j));
                                    if (j < rules2.size() - 1)
                                        System.out.print(", ");
                                }
                                
                                System.out.println("})");
                                
                                // vektory q, z
                                int numberOfStates2 = sccs.get(i).size();
                                
                                // For n = 1 and dimension 1 this gives 1 + 3·(1 + 2·3) = 22. The
                                // largest case, n = 4 and dimension 2, gives 107,505,808, which is
                                // within int range.
                                int c = (int) (Math.pow(numberOfStates2, 2) + Math.pow(2 * numberOfStates2 + 1, dimension) * (Math.pow(dimension, 2) * factorialOfDimension * Math.pow(numberOfStates2, 2) + 2 * Math.pow(dimension, 3) * Math.pow(factorialOfDimension, 2) * Math.pow(numberOfStates2, 4) * Math.pow(2 * numberOfStates2 + 1, dimension)));
                                
                                for (j = 0; j < dimension; j++)
                                {
                                    // Positive-trend counters get c in q_u and c+1 in q_z. The
                                    // other counters get botfins[j][0], the bound for the
                                    // component's first state, which is at least 1 because no
                                    // negative cycle was found for them.
                                    if (trend[j] > 0)
                                    {
                                        vector2.add(j, c);
                                        vector3.add(j, c + 1);
                                    }
                                    else
                                    {
                                        vector2.add(j, botfins[j][0]);
                                        vector3.add(j, botfins[j][0]);
                                    }
                                }
                                
                                // q, z
                                Configuration configurationQu2 = new Configuration(sccs.get(i).get(0), vector2);
                                // Both configurations sit at the component's smallest state,
                                // matching the botfins column 0 used above.
                                Configuration configurationQz2 = new Configuration(sccs.get(i).get(0), vector3);
                                
                                // && short-circuits, so coverability2 runs only when coverability1
                                // returns true.
                                if (s2.coverability1(configurationQu2, configurationQz2) && s2.coverability2(configurationP1, configurationQu2))
                                {
                                    System.out.println(ANSI_BLUE + "true" + ANSI_RESET);
                                    
                                    auxiliaryVariable3 = 1;
                                    
                                    // Leaves the component loop, so one accepting component is
                                    // enough; vector2 and vector3 stay filled, but both are
                                    // recreated for the next instance.
                                    break;
                                }
                                
                                // Cleared so that the next component's add(j, ...) calls start
                                // again from index 0.
                                vector2.clear();
                                vector3.clear();
                            }
                        }
                    }
                    
                    // Prints false when no bottom component passed both checks.
                    if (auxiliaryVariable3 == 0)
                        System.out.println(ANSI_RED + "false" + ANSI_RESET);
                    
                    System.out.println();
                }
            }
        }
    }
}
