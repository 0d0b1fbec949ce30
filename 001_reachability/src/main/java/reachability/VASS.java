/*
 * Decides coverability in a vector addition system with states by a backward search over sets of
 * minimal configurations. Both coverability methods start from the target v. Each round applies
 * every rule backwards to every configuration of the current level to build the next level,
 * keeping only minimal configurations. The answer is true as soon as a built predecessor is less
 * than or equal to the start u, and false once two consecutive levels hold the same
 * configurations. coverability1 also stops after an iteration bound, and every level is printed to
 * standard output.
 */
package reachability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class VASS {
    /**
     * Used as the length of every configuration and rule vector; the backward step reads exactly
     * this many entries from each.
     */
    private final int                   dimension;
    private final ArrayList<Integer>    states;
    private final ArrayList<Rule>       rules;

    /**
     * Copies both lists into new lists, so later changes to the caller's lists do not reach this
     * system; the Integer and Rule elements themselves are shared.
     */
    public VASS(int dim, ArrayList<Integer> s, ArrayList<Rule> r) {
        dimension = dim;
        states = new ArrayList<>();
        states.addAll(s);
        rules = new ArrayList<>();
        rules.addAll(r);
    }

    public int getDimension() {
        return dimension;
    }

    /**
     * Read-only view that still reflects the internal list.
     */
    public List<Integer> getStates() {
        return Collections.unmodifiableList(states);
    }

    public List<Rule> getRules() {
        return Collections.unmodifiableList(rules);
    }

    /**
     * Same backward search as coverability2, but the loop also ends after more than C rounds,
     * returning false.
     */
    public boolean coverability1(Configuration u, Configuration v) {
        // f becomes dimension factorial, e.g. 2*3 = 6 for dimension 3, and stays 1 for dimension 0
        // or 1.
        int f = 1;
        for (int i = 2; i <= dimension; i++) {
            f = f*i;
        }
        // upper bound on the number of iterations
        long C = (long) (Math.pow(states.size(),2) + Math.pow(2*states.size()+1, dimension)*(Math.pow(dimension,2)*f*Math.pow(states.size(),2) + 2*Math.pow(dimension, 3)*Math.pow(f, 2)*Math.pow(states.size(), 4)*Math.pow(2*states.size()+1, dimension)));

        // With one state and dimension 1, f is 1 and C = 1 + 3*(1 + 2*1*1*1*3) = 22; a double
        // beyond the long range is clamped to Long.MAX_VALUE by the cast.
        ArrayList<ArrayList<Configuration>> minU = new ArrayList<>();
        int count;
        Vector<Integer> temp = new Vector<>();

        //Algorithm
        if (v.isLessOrEqual(u)) return true;
        // Level 0 holds only v; minU.get(i) is level i.
        int i = 0;
        minU.add(i, new ArrayList<>());
        System.out.println(v);
        minU.get(i).add(v);

        do {
            minU.add(i + 1, new ArrayList<>());
            // Level i+1 starts as a copy of level i, so an entry leaves a level only when a
            // strictly smaller predecessor replaces it.
            minU.get(i + 1).addAll(minU.get(i));
            for (int j = 0; j < minU.get(i).size(); j++) {
                for (int k = 0; k < rules.size(); k++) {
                    // Rules run backwards: only configurations in the rule's second state get a
                    // predecessor, which is placed in the rule's first state.
                    if (minU.get(i).get(j).getState() == rules.get(k).getState2()) {
                        temp.clear();
                        for (int l = 0; l < dimension; l++) {
                            // Each entry is the configuration entry minus the rule entry, but
                            // never below 0, except that when both are 1 the result stays 1;
                            // configuration (1,3) and rule (1,1) give (1,2).
                            if (minU.get(i).get(j).getVector().get(l) == 1 && rules.get(k).getVector().get(l) == 1) {
                                temp.add(l, 1);
                            } else {
                                temp.add(l, Math.max(minU.get(i).get(j).getVector().get(l) - rules.get(k).getVector().get(l), 0));
                            }
                        }

                        // temp is reused for every predecessor; the Configuration constructor
                        // copies it.
                        Configuration c = new Configuration(rules.get(k).getState1(), temp);
                        if (c.isLessOrEqual(u)) return true;

                        // drop every element that c is strictly less than
                        boolean scanDone = false;
                        // Level i+1 is never empty at this point, so get(counter) is valid;
                        // counter advances only when nothing was removed, so the entry shifted
                        // into a removed slot is tested as well.
                        int counter = 0;
                        do {
                            int ind = -1;
                            if (c.isLess(minU.get(i+1).get(counter))) {
                                ind = counter;
                            } else {
                                ++counter;
                            }

                            if (ind != -1) minU.get(i+1).remove(ind);
                            if (counter == minU.get(i+1).size()) scanDone = true;
                        } while (!scanDone);

                        // c is added only if no remaining entry is less than or equal to it,
                        // keeping the level an antichain of minimal configurations.
                        boolean leq = false;
                        for (int l = 0; l < minU.get(i+1).size(); l++) {
                            if (minU.get(i+1).get(l).isLessOrEqual(c)) {
                                leq = true;
                            }
                        }
                        if (!leq) minU.get(i+1).add(c);
                    }
                }
            }

            // Prints the new level as minU(k): {a, b, ...}.
            System.out.print("minU(" + (i+1) + "): {");
            for (int j = 0; j < minU.get(i+1).size(); j++) {
                System.out.print(minU.get(i+1).get(j));
                if (j < minU.get(i+1).size()-1) System.out.print(", ");
            }
            System.out.println("}");

            ++i;
            count = 0;
            // After ++i, the levels compared are the old i-1 and the new i; count counts pairs
            // equal in state and vector, and the loop ends when it reaches the old level's size,
            // meaning the set stopped changing.
            if (minU.get(i-1).size() == minU.get(i).size()) {
                for (int j = 0; j < minU.get(i-1).size(); j++) {
                    for (int k = 0; k < minU.get(i).size(); k++) {
                        if (minU.get(i-1).get(j).getState() == minU.get(i).get(k).getState() &&
                            minU.get(i-1).get(j).getVector().equals(minU.get(i).get(k).getVector())) {
                            ++count;
                        }
                    }
                }
            }
        } while (minU.get(i - 1).size() != count && i <= C);
        // Reached when the levels stabilised or the bound C was exceeded without any predecessor
        // lying below u.
        return false;
    }

    /**
     * Runs the backward search of coverability1 with no iteration bound, so it ends only by
     * reaching u or by two equal consecutive levels.
     */
    public boolean coverability2(Configuration u, Configuration v) {
        ArrayList<ArrayList<Configuration>> minU = new ArrayList<>();
        int count;
        Vector<Integer> temp = new Vector<>();

        //Algorithm
        if (v.isLessOrEqual(u)) return true;
        int i = 0;
        minU.add(i, new ArrayList<>());
        System.out.println(v);
        minU.get(i).add(v);

        do {
            minU.add(i + 1, new ArrayList<>());
            minU.get(i + 1).addAll(minU.get(i));
            for (int j = 0; j < minU.get(i).size(); j++) {
                for (int k = 0; k < rules.size(); k++) {
                    if (minU.get(i).get(j).getState() == rules.get(k).getState2()) {
                        temp.clear();
                        for (int l = 0; l < dimension; l++) {
                            if (minU.get(i).get(j).getVector().get(l) == 1 && rules.get(k).getVector().get(l) == 1) {
                                temp.add(l, 1);
                            } else {
                                temp.add(l, Math.max(minU.get(i).get(j).getVector().get(l) - rules.get(k).getVector().get(l), 0));
                            }
                        }

                        Configuration c = new Configuration(rules.get(k).getState1(), temp);
                        if (c.isLessOrEqual(u)) return true;

                        // drop every element that c is strictly less than
                        boolean scanDone = false;
                        int counter = 0;
                        do {
                            int ind = -1;
                            if (c.isLess(minU.get(i+1).get(counter))) {
                                ind = counter;
                            } else {
                                ++counter;
                            }

                            if (ind != -1) minU.get(i+1).remove(ind);
                            if (counter == minU.get(i+1).size()) scanDone = true;
                        } while (!scanDone);

                        boolean leq = false;
                        for (int l = 0; l < minU.get(i+1).size(); l++) {
                            if (minU.get(i+1).get(l).isLessOrEqual(c)) {
                                leq = true;
                            }
                        }
                        if (!leq) minU.get(i+1).add(c);
                    }
                }
            }

            System.out.print("minU(" + (i+1) + "): {");
            for (int j = 0; j < minU.get(i+1).size(); j++) {
                System.out.print(minU.get(i+1).get(j));
                if (j < minU.get(i+1).size()-1) System.out.print(", ");
            }
            System.out.println("}");

            ++i;
            count = 0;
            if (minU.get(i-1).size() == minU.get(i).size()) {
                for (int j = 0; j < minU.get(i-1).size(); j++) {
                    for (int k = 0; k < minU.get(i).size(); k++) {
                        if (minU.get(i-1).get(j).getState() == minU.get(i).get(k).getState() &&
                                minU.get(i-1).get(j).getVector().equals(minU.get(i).get(k).getVector())) {
                            ++count;
                        }
                    }
                }
            }
        } while (minU.get(i - 1).size() != count);
        // Reached only when two consecutive levels matched and no predecessor was less than or
        // equal to u.
        return false;
    }
}
