/*
 * Randomly generates small weighted vector addition systems with states, each paired with a start
 * configuration, and decides whether a bottom component with non-negative long-run drift can be
 * covered from that start. For every combination of dimension, state count and variety it builds
 * random rules and weights, then turns them into a Markov chain whose states are the system's
 * states and whose transition probabilities are normalised rule weights. Tarjan's algorithm splits
 * that chain into strongly connected components. For each bottom component the code solves for the
 * stationary distribution, computes per-coordinate trends and Bellman-Ford drops, and runs two
 * backward coverability searches on a VASS restricted to that component. A found component prints
 * true and stops the search, otherwise false is printed.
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

/**
 * The only entry point is main, which keeps all working state in locals rebuilt for every
 * generated system, so nothing carries over between runs.
 */
public class Reachability {

    /**
     * Standard ANSI terminal escape sequences, used to print the final true answer in blue and the
     * false answer in red before resetting the colour.
     */
    public static final String ANSI_RESET = "\u001B[0m";
    public static final String ANSI_RED = "\u001B[31m";
    public static final String ANSI_BLUE = "\u001B[34m";

    /**
     * Command-line arguments are ignored; each run prints 2 dimensions × 3 state counts × 10
     * varieties = 60 random systems.
     */
    public static void main(String[] args) {

        for (int dimension = 1; dimension <= 2; dimension++){

            for (int numberOfStates = 2; numberOfStates <= 4; numberOfStates++){

                for (int variety = 1; variety <= 10; variety++) {

                    ArrayList<Integer> states = new ArrayList<>();
                    Vector<Integer> vector = new Vector<>();
                    ArrayList<Rule> rules = new ArrayList<>();
                    ArrayList<Integer> weights = new ArrayList<>();
                    // The generator is unseeded, so every run produces different systems and
                    // results cannot be replayed.
                    Random rnd = new Random();
                    int i;
                    int j;

                    for (i = 0; i < numberOfStates; i++) {
                        states.add(i);
                    }

                    for (i = 0; i < dimension; i++) {
                        vector.add(0);
                    }

                    // Every state receives one outgoing rule. This guarantees that each state has
                    // at least one successor, so every row of the later Markov chain has
                    // probabilities summing to 1.
                    for (i = 0; i < numberOfStates; i++) {

                    /* každý stav dostane jedno pravidlo s náhodným vektorom
                    do náhodne zvoleného stavu */

                        for (j = 0; j < dimension; j++) {
                            // nextInt(3) - 1 yields -1, 0 or 1, so every rule changes each
                            // coordinate by at most one.
                            vector.set(j, rnd.nextInt(3) - 1);
                        }

                        // The same vector object is passed for every rule and then overwritten;
                        // the rule lists rely on what Rule does with it.
                        rules.add(new Rule(i, vector, rnd.nextInt(numberOfStates)));

                    }

                    // With n states this adds between 1 and n(n-1) extra rules; for n = 3 that is
                    // 1 to 6. The bound is at least 2 because n starts at 2.
                    int numberOfRules = rnd.nextInt(numberOfStates * (numberOfStates - 1)) + 1;

                    for (i = 0; i < numberOfRules; i++) {

                        int state1 = rnd.nextInt(numberOfStates);

                        for (j = 0; j < dimension; j++) {
                            vector.set(j, rnd.nextInt(3) - 1);
                        }

                        int state2 = rnd.nextInt(numberOfStates);

                        /* Pravidlo sa pridá len vtedy, ak v sieti ešte
                         neexistuje pravidlo s rovnakými stavmi aj vektorom */

                        boolean equal = false;

                        // A candidate is a duplicate only when source, vector and target all
                        // match; rules with the same states but different vectors are kept.
                        for (j = 0; j < rules.size(); j++) {

                            if (state1 == rules.get(j).getState1() &&
                                    vector.equals(rules.get(j).getVector()) &&
                                    state2 == rules.get(j).getState2()) {
                                equal = true;
                            }

                        }

                        if (!equal) {
                            rules.add(new Rule(state1, vector, state2));
                        }

                    }

                    // Weights are integers from 1 to 10, one per rule, stored at the rule's index
                    // so weights.get(j) belongs to rules.get(j).
                    for (i = 0; i < rules.size(); i++) {
                        weights.add(i, rnd.nextInt(10) + 1);
                    }

                    PVASS pvass = new PVASS(dimension, states, rules, weights);

                    System.out.print("PVASS S rozmeru " + dimension + " = ("  + states + ", {");
                    for (i = 0; i < rules.size(); i++) {
                        System.out.print(rules.get(i));
                        if (i < rules.size() - 1) {
                            System.out.print(", ");
                        }
                    }
                    System.out.println("}, " + weights + ")");

                    // Prvotná konfigurácia p1

                    Vector<Integer> vector1 = new Vector<>();

                    // The initial configuration p1 sits in state 0 with every counter set to 1.
                    for (i = 0; i < dimension; i++) {
                        vector1.add(1);
                    }

                    Configuration configurationP1 = new Configuration(0, vector1);
                    System.out.println("Konfiguracia p1 = " + configurationP1);

                    // Zostrojenie pravdepodobnostného prechodového systému M na základe PVASS-u pvass

                    ArrayList<Transition> transitions = new ArrayList<>();
                    ArrayList<Double> probabilities1 = new ArrayList<>();
                    ArrayList<Double> probabilities2 = new ArrayList<>();
                    double[] trend = new double[dimension];
                    boolean[] isDecreasing = new boolean[dimension];
                    boolean[] isDiverging = new boolean[dimension];
                    Vector<Integer> vector2 = new Vector<>();
                    Vector<Integer> vector3 = new Vector<>();
                    boolean reachable = false;

                    // Transitions are the distinct (source, target) pairs of the rules, so several
                    // rules between the same states share one Markov transition.
                    for (i = 0; i < pvass.getRules().size(); i++) {

                        boolean equal = false;

                        for (j = 0; j < transitions.size(); j++) {

                            if (pvass.getRules().get(i).getState1() == transitions.get(j).getState1() &&
                                    pvass.getRules().get(i).getState2() == transitions.get(j).getState2()) {
                                equal = true;
                            }

                        }

                        if (!equal) {
                            transitions.add(new Transition(pvass.getRules().get(i).getState1(), pvass.getRules().get(i).getState2()));
                        }

                    }

                    // Placeholder per-rule probabilities; every rule matches some transition
                    // below, so each entry is overwritten.
                    for (i = 0; i < pvass.getRules().size(); i++) {
                        probabilities1.add(1.0);
                    }

                    // A rule's probability is its weight divided by the total weight of all rules
                    // leaving its source state, and a transition's probability is the sum over its
                    // rules. Example: state 0 with weights 2 and 3 to state 1 and 5 to itself
                    // gives sum 10, so transition 0→1 gets 0.5 and 0→0 gets 0.5.
                    for (i = 0; i < transitions.size(); i++) {

                        double sum = 0;

                        for (j = 0; j < pvass.getRules().size(); j++) {

                            if (transitions.get(i).getState1() == pvass.getRules().get(j).getState1()) {
                                sum = sum + pvass.getWeights().get(j);
                            }

                        }

                        double prob = 0;

                        for (j = 0; j < pvass.getRules().size(); j++) {

                            if (transitions.get(i).getState1() == pvass.getRules().get(j).getState1() &&
                                    transitions.get(i).getState2() == pvass.getRules().get(j).getState2()) {

                                probabilities1.set(j, pvass.getWeights().get(j) / sum);
                                prob = prob + probabilities1.get(j);

                            }

                        }

                        probabilities2.add(i, prob);

                    }

                    // probabilities2 is indexed like transitions, so the chain pairs
                    // transitions.get(i) with probabilities2.get(i).
                    MC mc = new MC(states, transitions, probabilities2);

                    // Vytvorenie grafu M-u

                    Digraph g1 = new Digraph(mc.getStates().size());

                    // The graph ignores probabilities; only its edge structure is needed to find
                    // the strongly connected components.
                    for (i = 0; i < mc.getTransitions().size(); i++) {
                        g1.addEdge(mc.getTransitions().get(i).getState1(), mc.getTransitions().get(i).getState2());
                    }

                    // Identifikácia jednotlivých SCC pre M v grafe g1

                    TarjanSCC scc = new TarjanSCC(g1);

                    // Uloženie všetkých stavov S, ktoré patria do tých istých SCC s rovnakým indexom

                    ArrayList<ArrayList<Integer>> sccs = new ArrayList<>();

                    // TarjanSCC numbers components 0 to count()-1, so one list per id is created
                    // first and vertices are then appended to the list of their own id.
                    for (i = 0; i < scc.count(); i++) {

                        sccs.add(i, new ArrayList<>());

                    }

                    for (int v = 0; v < g1.V(); v++) {

                        sccs.get(scc.id(v)).add(v);

                    }

                    // Výpočet faktoriálu rozmeru

                    int factorialOfDimension = 1;

                    // factorialOfDimension is dimension factorial, 1 for dimension 1 and 2 for
                    // dimension 2; it feeds the large bound c below.
                    for (i = 2; i <= dimension; i++) {
                        factorialOfDimension = factorialOfDimension * i;
                    }

                    // Prechádzame SCC jednu po druhej

                    for (i = 0; i < sccs.size(); i++) {

                        boolean found = false;

                        // A component is bottom exactly when no transition starts inside it and
                        // ends outside it; found records such an escaping transition.
                        for (j = 0; j < mc.getTransitions().size(); j++) {

                            if (sccs.get(i).contains(mc.getTransitions().get(j).getState1()) &&
                                    !sccs.get(i).contains(mc.getTransitions().get(j).getState2())) {
                                found = true;
                            }

                        }

                        if (!found) {

                            // Zo SCC nevedie žiadny prechod von, ide teda o BSCC

                            double[][] arrayOne = new double[sccs.get(i).size() + 1][sccs.get(i).size()];
                            // sccStates lists the component's states in the same order as
                            // sccs.get(i), so column k of the equation system belongs to the k-th
                            // state of the component.
                            int[] sccStates = new int[sccs.get(i).size()];
                            double[][] arrayTwo = new double[sccs.get(i).size() + 1][1];

                            System.out.print("BSCC : ");

                            for (j = 0; j < sccs.get(i).size(); j++) {
                                // Row 0 of the (n+1)×n system is all ones with right-hand side 1,
                                // enforcing that the stationary probabilities sum to 1.
                                arrayOne[0][j] = 1;
                                sccStates[j] = sccs.get(i).get(j);
                                System.out.print(sccs.get(i).get(j));
                                if (j < sccs.get(i).size() - 1) {
                                    System.out.print(", ");
                                }
                            }

                            System.out.println();

                            arrayTwo[0][0] = 1;

                            // Sústava rovníc pre stacionárne rozdelenie mi na stavoch BSCC

                            for (j = 0; j < sccs.get(i).size(); j++) {

                                // Row j+1 encodes mi_j − Σ_k P(k→j)·mi_k = 0. The diagonal starts
                                // at 1, a self-loop subtracts its probability from it, and any
                                // other incoming transition from state k stores its negated
                                // probability.
                                for (int k = 0; k < sccStates.length; k++) {

                                    found = false;

                                    if (sccs.get(i).get(j) == sccStates[k]) {

                                        arrayOne[j + 1][k] = 1;
                                        found = true;

                                    }

                                    for (int l = 0; l < mc.getTransitions().size(); l++) {

                                        if (sccs.get(i).get(j) == mc.getTransitions().get(l).getState2() &&
                                                sccStates[k] == mc.getTransitions().get(l).getState1()) {

                                            // Self-loops must subtract from the existing 1 rather
                                            // than overwrite it. A state that keeps itself with
                                            // probability 0.25 gets diagonal coefficient 0.75.
                                            if (mc.getTransitions().get(l).getState1() == mc.getTransitions().get(l).getState2()) {
                                                arrayOne[j + 1][k] = arrayOne[j + 1][k] - mc.getProbabilities().get(l);
                                            } else {
                                                arrayOne[j + 1][k] = -mc.getProbabilities().get(l);
                                            }

                                            found = true;

                                        }

                                    }

                                    // Entries with no identity term and no incoming transition get
                                    // 0, which the fresh array already holds.
                                    if (!found) {
                                        arrayOne[j + 1][k] = 0;
                                    }

                                }

                                arrayTwo[j + 1][0] = 0;

                            }

                            Matrix mA = new Matrix(arrayOne);
                            Matrix mB = new Matrix(arrayTwo);

                            // The system has one more equation than unknowns, so Jama solves it by
                            // QR least squares. mi[k][0] is the stationary probability of the k-th
                            // component state.
                            double[][] mi = mA.solve(mB).getArray();

                            // Výpočet trendov

                            for (j = 0; j < dimension; j++) {

                                // The trend of coordinate j is the expected change per step under
                                // the stationary distribution: Σ over states of mi times Σ over
                                // their rules of probability × vector[j]. One state with a +1 rule
                                // of probability 0.25 and a −1 rule of 0.75 gives 0.25 − 0.75 =
                                // −0.5.
                                trend[j] = 0;

                                for (int k = 0; k < sccs.get(i).size(); k++) {

                                    double sum = 0;

                                    for (int l = 0; l < pvass.getRules().size(); l++) {

                                        if (sccs.get(i).get(k) == pvass.getRules().get(l).getState1()) {

                                            sum = sum + (probabilities1.get(l) * pvass.getRules().get(l).getVector().get(j));

                                        }

                                    }

                                    trend[j] = trend[j] + mi[k][0] * sum;

                                }

                                // The least-squares mi leaves rounding residue, so a trend within
                                // 1e-12 of zero is taken as zero.
                                if (Math.abs(trend[j]) < 1e-12) {
                                    trend[j] = 0;
                                }

                                System.out.println("Trend[" + j + "] = " + trend[j]);

                            }

                            // Zostrojenie ohodnoteného grafu BSCC pre Bellman-Ford

                            // rules2 obsahuje pravidlá vo vnútri BSCC so stavmi prečíslovanými podľa poradia v BSCC

                            ArrayList<Rule> rules2 = new ArrayList<>();

                            // Component states are renumbered 0 to bottom-1 by their position in
                            // the component, and bottom itself is an extra sink vertex for the
                            // Bellman-Ford graph.
                            int bottom = sccs.get(i).size();

                            for (j = 0; j < pvass.getRules().size(); j++) {

                                if (sccs.get(i).contains(pvass.getRules().get(j).getState1()) &&
                                        sccs.get(i).contains(pvass.getRules().get(j).getState2())) {

                                    // indexOf maps global state numbers to local ones. The rule's
                                    // vector is reused as is; only the states are renumbered.
                                    rules2.add(new Rule(sccs.get(i).indexOf(pvass.getRules().get(j).getState1()), pvass.getRules().get(j).getVector(),
                                            sccs.get(i).indexOf(pvass.getRules().get(j).getState2())));

                                }

                            }

                            // Pridanie hrán ku každému stavu q s vektorom zloženým z núl zo stavu q do stavu bottom

                            Vector<Integer> vectorOfZeros = new Vector<>();

                            for (j = 0; j < dimension; j++) {
                                vectorOfZeros.add(j, 0);
                            }

                            for (j = 0; j < sccs.get(i).size(); j++) {

                                // Every local state gets a zero-weight edge to the sink bottom. The
                                // sink is therefore reachable from every source, and its distance
                                // is never above 0.
                                rules2.add(new Rule(j, vectorOfZeros, bottom));

                            }

                            // Uloženie výsledného ohodnoteného grafu g2

                            boolean notDiverging = false;

                            int[][] botfins = new int[dimension][sccs.get(i).size()];

                            for (j = 0; j < dimension; j++) {

                                // g2 is created anew for each coordinate, so its edges carry the
                                // changes in coordinate j alone.
                                EdgeWeightedDigraph g2 = new EdgeWeightedDigraph(sccs.get(i).size() + 1);

                                for (int k = 0; k < rules2.size(); k++) {

                                    // Each rule becomes an edge whose weight is its change in
                                    // coordinate j, so a shortest path measures the largest total
                                    // drop in that coordinate.
                                    g2.addEdge(new DirectedEdge(rules2.get(k).getState1(), rules2.get(k).getState2(),
                                            rules2.get(k).getVector().get(j)));

                                }

                                boolean negativeCycle = false;

                                // Výpočet botfinov z každého stavu q do bottom

                                for (int k = 0; k < sccs.get(i).size(); k++) {

                                    // zdrojom je stav k v rámci BSCC

                                    BellmanFordSP sp = new BellmanFordSP(g2, k);

                                    // Ak graf obsahuje záporný cyklus, botfin je -1

                                    if (sp.hasNegativeCycle()) {

                                        // A reachable negative cycle means the coordinate can fall
                                        // without bound, so -1 marks it and the coordinate is
                                        // flagged as decreasing.
                                        botfins[j][k] = -1;
                                        negativeCycle = true;

                                    } else {

                                        // Otherwise the botfin is the absolute shortest distance
                                        // to the sink plus one. A cheapest path with total weight
                                        // −2 gives botfin 3, and a state with no drop gives 1.
                                        botfins[j][k] = (int) Math.abs(sp.distTo(bottom)) + 1;

                                    }

                                    System.out.println("Botfin pozicia " + j + ", stav " + sccs.get(i).get(k) + ": " + botfins[j][k]);

                                }

                                if (negativeCycle) {
                                    isDecreasing[j] = true;
                                } else {
                                    isDecreasing[j] = false;
                                }

                                // A coordinate diverges when its trend is positive, or when its
                                // trend is zero and it has no negative cycle. Any non-diverging
                                // coordinate sets notDiverging and skips the VASS test for this
                                // component.
                                if (trend[j] > 0 || (trend[j] == 0 && !isDecreasing[j])) {
                                    isDiverging[j] = true;
                                } else {
                                    isDiverging[j] = false;
                                    notDiverging = true;
                                }

                            }

                            // Zostrojenie VASS zo SCC s hranami z rules2

                            if (!notDiverging) {

                                // rules2 is refilled with the original rules inside the component,
                                // keeping global state numbers, because the VASS and the
                                // configurations below use global states.
                                rules2.clear();

                                for (j = 0; j < rules.size(); j++) {

                                    if (sccs.get(i).contains(rules.get(j).getState1()) && sccs.get(i).contains(rules.get(j).getState2())) {

                                        rules2.add(rules.get(j));

                                    }

                                }

                                VASS vass = new VASS(dimension, sccs.get(i), rules2);

                                System.out.print("VASS S rozmeru " + dimension + " = (" + sccs.get(i) + ", {");

                                for (j = 0; j < rules2.size(); j++) {

                                    System.out.print(rules2.get(j));

                                    if (j < rules2.size() - 1) {
                                        System.out.print(", ");
                                    }
                                }

                                System.out.println("})");

                                // numberOfStates2 is the component size. The bound c grows
                                // polynomially in it and exponentially in dimension; for 1 state in
                                // dimension 1 it is 1 + 3·(1 + 2·1·1·1·3) = 22, and for 2 states in
                                // dimension 2 it is 4 + 25·(32 + 25600) = 640804.
                                int numberOfStates2 = sccs.get(i).size();

                                // Veľká hodnota pre pozície s kladným trendom

                                int c = (int) (Math.pow(numberOfStates2, 2) + Math.pow(2 * numberOfStates2 + 1, dimension)
                                        * (dimension * dimension * factorialOfDimension * Math.pow(numberOfStates2, 2)
                                        + 2 * Math.pow(dimension, 3) * Math.pow(factorialOfDimension, 2)
                                        * Math.pow(numberOfStates2, 4) * Math.pow(2 * numberOfStates2 + 1, dimension)));

                                for (j = 0; j < dimension; j++) {

                                    // Positive-trend coordinates get the large value c in qu and
                                    // c + 1 in qz. The other coordinates copy the botfin of the
                                    // component's first local state into both.
                                    if (trend[j] > 0) {

                                        vector2.add(j, c);
                                        vector3.add(j, c + 1);

                                    } else {

                                        vector2.add(j, botfins[j][0]);
                                        vector3.add(j, botfins[j][0]);

                                    }

                                }

                                // Konfigurácie qu a qz v prvom stave BSCC

                                Configuration configurationQu2 = new Configuration(sccs.get(i).get(0), vector2);

                                // Both configurations are placed in the component's first state,
                                // by its global number.
                                Configuration configurationQz2 = new Configuration(sccs.get(i).get(0), vector3);

                                System.out.println("Konfiguracia qu = " + configurationQu2);

                                System.out.println("Konfiguracia qz = " + configurationQz2);

                                System.out.println("Zistovanie pokrytelnosti qz z qu:");

                                // The first search works backwards from qz and succeeds when it
                                // meets a configuration bounded by qu. Only on success is the
                                // second, unbounded search from p1 towards qu run.
                                found = vass.coverability1(configurationQu2, configurationQz2);

                                if (found) {

                                    System.out.println(ANSI_BLUE + "true" + ANSI_RESET);

                                    System.out.println("Zistovanie pokrytelnosti qu z pv:");

                                    found = vass.coverability2(configurationP1, configurationQu2);

                                    if (found) {

                                        System.out.println(ANSI_BLUE + "true" + ANSI_RESET);

                                        reachable = true;
                                        // This break leaves the component loop, so the first
                                        // component that passes both searches decides the answer.
                                        break;

                                    }

                                }

                                // vector2 and vector3 are shared across components and are filled
                                // with add at fixed indices, so they must be empty before the next
                                // component uses them.
                                vector2.clear();
                                vector3.clear();

                            }

                        }

                    }

                    // false is printed only when no bottom component passed all tests; a positive
                    // answer has already printed its own true lines.
                    if (!reachable) {

                        System.out.println(ANSI_RED + "false" + ANSI_RESET);

                    }

                    System.out.println();

                }

            }

        }

    }

}
