/*
 * Decides coverability in a vector addition system with states by a backward search over sets of
 * minimal configurations. Starting from the target configuration, each round adds the predecessors
 * of every current element through every rule, discards elements that a new one is strictly below,
 * and skips new ones that are already dominated. The search stops with true as soon as a
 * predecessor compares as at most the source configuration. It stops with false when a round
 * leaves the set unchanged, or in coverability1 when the round count passes a size-dependent
 * bound. Both searches print every intermediate set as they go.
 */
package reachability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The state list and rule list are private copies filled once in the constructor and never changed
 * afterwards.
 */
public class VASS {

    private final int dimension;
    private final ArrayList<Integer> states = new ArrayList<>();
    private final ArrayList<Rule> rules = new ArrayList<>();

    /**
     * addAll copies the element references, so later changes to the caller's lists do not alter
     * this VASS.
     */
    public VASS(int dimension, ArrayList<Integer> states, ArrayList<Rule> rules){
        this.dimension = dimension;
        this.states.addAll(states);
        this.rules.addAll(rules);
    }

    public int getDimension() {
        return dimension;
    }

    /**
     * Callers get a read-only view; attempts to modify it throw UnsupportedOperationException.
     */
    public List<Integer> getStates() {
        return Collections.unmodifiableList(states);
    }

    public List<Rule> getRules() {
        return Collections.unmodifiableList(rules);
    }

    /**
     * Returns whether v is reached by the backward search before it either stabilises or runs for
     * more than C rounds. The order of the arguments matters: u is the configuration that
     * predecessors are compared against, and v is the seed.
     */
    public boolean coverability1(Configuration u, Configuration v) {

        int factorialOfDimension = 1;
        int i;

        for (i = 2; i <= dimension; i++) {
            factorialOfDimension = factorialOfDimension * i;
        }

        // C uses the same formula as c in the caller, with the number of states in place of
        // numberOfStates2, but it is kept as a long. For 1 state in dimension 1 it equals 22.
        long C = (long)(Math.pow(states.size(),2) + Math.pow(2 * states.size() + 1,dimension)
                * (Math.pow(dimension,2) * factorialOfDimension * Math.pow(states.size(),2) + 2 * Math.pow(dimension,3)
                * Math.pow(factorialOfDimension,2) * Math.pow(states.size(),4) * Math.pow(2 * states.size() + 1,dimension)));

        // minU.get(i) holds the minimal set after i rounds, and every earlier round is kept so
        // that round i can be compared with round i-1.
        ArrayList<ArrayList<Configuration>> minU = new ArrayList<>();

        Vector<Integer> vector = new Vector<>();
        boolean covered = false;
        boolean scanDone;
        int k;
        int index;

        // Spätný výpočet množín minimálnych konfigurácií minU, kým sa nestabilizujú
        // alebo kým počet iterácií neprekročí hranicu C

        if (v.isLessOrEqual(u)) {

            // If the target already compares as at most the source, no rounds are run at all.
            covered = true;

        } else {

            i = 0;

            minU.add(i, new ArrayList<>());
            minU.get(i).add(v);

            System.out.println("minU(" + i + "): {" + minU.get(i).get(0) + "}");

            do {

                // Round i+1 starts as a copy of round i, so it can only gain new minimal elements
                // or lose ones that a new predecessor lies strictly below.
                minU.add(i + 1, new ArrayList<>());
                minU.get(i + 1).addAll(minU.get(i));

                for (int j = 0; j < minU.get(i).size(); j++) {

                    for (k = 0; k < rules.size(); k++) {

                        // Only rules that end in the element's state can step into it, so they are
                        // applied backwards to produce a predecessor in the rule's source state.
                        if (minU.get(i).get(j).getState() == rules.get(k).getState2()) {

                            scanDone = false;
                            vector.clear();

                            for (int l = 0; l < dimension; l++) {

                                // A coordinate keeps the value 1 when both the element and the
                                // rule have 1 there; otherwise it takes element minus rule, but
                                // never below 0. For example, (2, 1) with rule (1, 1) becomes
                                // (1, 1), and (0) with rule (−1) becomes (1).
                                if (minU.get(i).get(j).getVector().get(l) == 1 && rules.get(k).getVector().get(l) == 1) {
                                    vector.add(l,1);
                                } else {
                                    vector.add(l,Math.max(minU.get(i).get(j).getVector().get(l) - rules.get(k).getVector().get(l), 0));
                                }

                            }

                            // The shared scratch vector is cleared for every rule; the
                            // Configuration constructor copies it.
                            Configuration c = new Configuration(rules.get(k).getState1(), vector);

                            if (c.isLessOrEqual(u)) {

                                covered = true;
                                break;

                            } else {

                                // The scan advances l only when nothing is removed. After a
                                // removal the next element shifts into index l and is tested
                                // there, and the loop ends when l reaches the current size, which
                                // includes the case where every element was removed.
                                int l = 0;

                                do {

                                    index = -1;

                                    if (c.isLess(minU.get(i + 1).get(l))) {
                                        index = l;
                                    } else {
                                        l++;
                                    }

                                    if (index != -1) {
                                        minU.get(i + 1).remove(index);
                                    }

                                    if (l == minU.get(i + 1).size()) {
                                        scanDone = true;
                                    }

                                } while (scanDone == false);

                                // c is added only when no kept element isLessOrEqual to it, which
                                // prevents duplicates and dominated entries.
                                boolean leq = false;

                                for (l = 0; l < minU.get(i + 1).size(); l++) {

                                    if (minU.get(i + 1).get(l).isLessOrEqual(c)) {

                                        leq = true;

                                    }

                                }

                                if (leq == false) {

                                    minU.get(i + 1).add(c);

                                }

                            }

                        }

                    }

                    // A hit must leave the element loop and then the round loop; the inner break
                    // only leaves the rule loop.
                    if (covered) {
                        break;
                    }

                }

                if (covered) {
                    break;
                }

                System.out.print("minU(" + (i + 1) + "): {");

                for (int j = 0; j < minU.get(i + 1).size(); j++) {

                    System.out.print(minU.get(i + 1).get(j));

                    if (j < minU.get(i + 1).size() - 1) {
                        System.out.print(", ");
                    }

                }

                System.out.println("}");

                i++;

                int l = 0;

                // Stabilisation is detected by counting, for each element of the previous round,
                // the elements of the new round with the same state and equal vector. Sets of
                // different size leave the count at 0.
                if (minU.get(i - 1).size() == minU.get(i).size()) {

                    for (k = 0; k < minU.get(i - 1).size(); k++) {

                        for (int j = 0; j < minU.get(i).size(); j++) {

                            if (minU.get(i - 1).get(k).getState() == minU.get(i).get(j).getState() &&
                                    minU.get(i - 1).get(k).getVector().equals(minU.get(i).get(j).getVector())) {

                                l++;

                            }

                        }

                    }

                }

                // The search ends when every previous element has a match, or after more than C
                // rounds; in both cases covered is still false.
                if (minU.get(i -1).size() == l || i > C) {

                    break;

                }

            } while (true);

        }

        return covered;

    }

    // Verzia bez hornej hranice počtu iterácií

    public boolean coverability2(Configuration u, Configuration v) {

        // Same backward search as coverability1 but with no limit on the number of rounds, so it
        // ends only on a hit or on stabilisation.
        ArrayList<ArrayList<Configuration>> minU = new ArrayList<>();

        Vector<Integer> vector = new Vector<>();
        boolean covered = false;
        boolean scanDone;
        int k;
        int index;

        // Spätný výpočet množín minimálnych konfigurácií minU, kým sa nestabilizujú

        if (v.isLessOrEqual(u)) {

            covered = true;

        } else {

            int i = 0;

            minU.add(i, new ArrayList<>());
            minU.get(i).add(v);

            System.out.println("minU(" + i + "): {" + minU.get(i).get(0) + "}");

            do {

                minU.add(i + 1, new ArrayList<>());
                minU.get(i + 1).addAll(minU.get(i));

                for (int j = 0; j < minU.get(i).size(); j++) {

                    for (k = 0; k < rules.size(); k++) {

                        if (minU.get(i).get(j).getState() == rules.get(k).getState2()) {

                            vector.clear();

                            for (int l = 0; l < dimension; l++) {

                                if (minU.get(i).get(j).getVector().get(l) == 1 && rules.get(k).getVector().get(l) == 1) {
                                    vector.add(l,1);
                                } else {
                                    vector.add(l,Math.max(minU.get(i).get(j).getVector().get(l) - rules.get(k).getVector().get(l), 0));
                                }

                            }

                            Configuration c = new Configuration(rules.get(k).getState1(), vector);

                            // A predecessor that compares as at most u ends the search at once
                            // with true.
                            if (c.isLessOrEqual(u)) {

                                covered = true;
                                break;

                            } else {

                                scanDone = false;
                                int l = 0;

                                do {

                                    index = -1;

                                    if (c.isLess(minU.get(i + 1).get(l))) {
                                        index = l;
                                    } else {
                                        l++;
                                    }

                                    if (index != -1) {
                                        minU.get(i + 1).remove(index);
                                    }

                                    if (l == minU.get(i + 1).size()) {
                                        scanDone = true;
                                    }

                                } while (scanDone == false);

                                boolean leq = false;

                                for (l = 0; l < minU.get(i + 1).size(); l++) {

                                    if (minU.get(i + 1).get(l).isLessOrEqual(c)) {

                                        leq = true;

                                    }

                                }

                                if (leq == false) {

                                    minU.get(i + 1).add(c);

                                }

                            }

                        }

                    }

                    if (covered) {
                        break;
                    }

                }

                if (covered) {
                    break;
                }

                System.out.print("minU(" + (i + 1) + "): {");

                for (int j = 0; j < minU.get(i + 1).size(); j++) {

                    System.out.print(minU.get(i + 1).get(j));

                    if (j < minU.get(i + 1).size() - 1) {
                        System.out.print(", ");
                    }

                }

                System.out.println("}");

                i++;

                int l = 0;

                if (minU.get(i - 1).size() == minU.get(i).size()) {

                    for (k = 0; k < minU.get(i - 1).size(); k++) {

                        for (int j = 0; j < minU.get(i).size(); j++) {

                            if (minU.get(i - 1).get(k).getState() == minU.get(i).get(j).getState() &&
                                    minU.get(i - 1).get(k).getVector().equals(minU.get(i).get(j).getVector())) {

                                l++;

                            }

                        }

                    }

                }

                // Stops only when the count of matched previous elements equals the previous set
                // size, meaning the round added and removed nothing.
                if (minU.get(i -1).size() == l) {
                    break;
                }

            } while (true);

        }

        return covered;

    }

}
