/*
 * Builds types and relations on a pane and drives the reorder handler, the respace handler, the
 * history handler and the order helper's combination methods, checking results by their string
 * form or by figure positions. JUnit 4 makes a new instance of the class for each test, so the
 * field initializers give each test an empty pane, a handler over it and a helper over it. The
 * initializers run in order: pane, handler, the helper built from the still empty pane, then the
 * controller. The type and relate helpers add to whatever pane the field holds when they are
 * called.
 */
package de.evbenia.model.ui.metamodel.susan;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.model.ui.metamodel.control.MMEditorController;
import de.evbenia.model.ui.metamodel.control.RelationFacade;
import de.evbenia.model.ui.metamodel.control.TypeFacade;
import de.evbenia.model.ui.metamodel.view.MMElementPane;
import de.evbenia.model.ui.metamodel.view.RelationFigure;
import de.evbenia.model.ui.metamodel.view.TypeFigure;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test methods for the ReorderTypesHandler Class.
 */
public class TestReorderTypesHandler {
    /**
     * Shared by the type and relate helpers; replacing this field later sends new figures to the
     * new pane while the handler keeps working on this one.
     */
    MMElementPane pane = new MMElementPane();
    ReorderTypesHandler handler = new ReorderTypesHandler(pane);
    {
        // as execute does before the layout runs
        handler.orderhelp = new ToOrderHelper(pane);
    }
    /**
     * One controller is shared by every facade the helpers create.
     */
    MMEditorController controller = new MMEditorController(null);

    /** A type of the given name with its facade at x, y, as the editor makes it. */
    TypeFigure type(String name, int x, int y) {
        // The facade carries the name and location; the figure is made from it and placed only
        // when place runs.
        TypeFacade facade = new TypeFacade(controller);
        facade.name = name;
        facade.loc = new Point(x, y);
        TypeFigure t = new TypeFigure(facade);
        // With calling set, TypePair.toString prints this name, which the string assertions below
        // rely on.
        t.calling = name;
        // A width of 100 gives half widths of 50, so respacing puts two neighbours 64 + 50 + 50 =
        // 164 apart.
        t.setSize(100, 70);
        pane.add(t);
        return t;
    }

    /**
     * The relation is built from the two facades, not from the figures, as the editor builds it.
     */
    void relate(TypeFigure a, TypeFigure b) {
        RelationFacade facade = new RelationFacade(controller);
        facade.end1 = a.facade;
        facade.end2 = b.facade;
        RelationFigure r = new RelationFigure(facade);
        pane.add(r);
        r.updatePosition();
    }

    /** Places the figures at their facade locations, as the editor does when it shows the pane. */
    void place() throws Exception {
        // The method is looked up by name and parameter type, so renaming it makes
        // getDeclaredMethod throw and every test using place fails.
        Method m = MMElementPane.class.getDeclaredMethod("centerElements", Dimension.class);
        // Lets the reflective call pass Java's access check if the method is not public.
        m.setAccessible(true);
        m.invoke(pane, new Dimension(1200, 900));
    }

    /**
     * The reference point is what respacing reads and moves, so distances are measured on it.
     */
    int x(TypeFigure t) {
        return t.getRelRefPoint().x;
    }

    /**
     * Only termination is checked: execute must return within ten seconds on both graphs.
     */
    @Test(timeout = 10000)
    public void reorderEndsWhereSwapsCannotRemoveTheCrossings() throws Exception {
        // five types each related to all others cannot be drawn without crossings
        List<TypeFigure> k5 = new ArrayList<TypeFigure>();
        // The angle step 1.2566 is about 2π/5, so the five types lie evenly on a circle of radius
        // 300; i = 1 gives (92, 285).
        for (int i = 0; i < 5; i++)
            k5.add(type("k" + i, (int) (300 * Math.cos(i * 1.2566)), (int) (300 * Math.sin(i * 1.2566))));
        // Each pair i < j is related once, so ten relations join the five types.
        for (int i = 0; i < 5; i++)
            for (int j = i + 1; j < 5; j++)
                relate(k5.get(i), k5.get(j));
        place();
        handler.execute(null);
        // a crossing of this tree comes back after both of its swaps
        pane = new MMElementPane();
        // With the five relations below, the six types form a tree: no relation closes a circle.
        TypeFigure t0 = type("t0", 750, 450), t3 = type("t3", 300, 600), t4 = type("t4", 600, 600);
        relate(t0, type("t1", 750, 600));
        relate(t0, type("t2", 150, 0));
        relate(t0, t3);
        relate(t3, t4);
        relate(t4, type("t5", 300, 300));
        place();
        new ReorderTypesHandler(pane).execute(null);
    }

    /**
     * Checks the respace handler end to end: touching or overlapping types in a row end up exactly
     * 164 apart, not pushed further by a second pass.
     */
    @Test(timeout = 10000)
    public void respaceMovesNearTypesApartOnce() throws Exception {
        // a, b, c stand in a row; e follows d, and y, right below e, is near e but not d; g
        // follows f; q lies on p
        TypeFigure a = type("a", 0, 0), b = type("b", 100, 0), c = type("c", 200, 0);
        // Below e by 125 and 100 left of d's column, it tests that a type near a follower does not
        // pull in the anchor.
        type("y", 130, 625);
        relate(type("d", 30, 500), type("e", 130, 500));
        relate(type("f", 60, 1000), type("g", 160, 1000));
        // p and q share a point, so their distance is zero and the respacing takes q as lying
        // straight right: 164 from p.
        TypeFigure p = type("p", 300, 1500), q = type("q", 300, 1500);
        place();
        // The respace handler is built over the current pane, after place has set the figure
        // locations.
        new RespaceMMHandler(pane).execute(null);
        Assert.assertEquals(164, x(b) - x(a));
        Assert.assertEquals(164, x(c) - x(b));
        Assert.assertEquals(164, x(q) - x(p));
    }

    /**
     * Only relations matter for these assertions; a has none and b one, so neither lies on the
     * circle c-d-e-f-c.
     */
    @Test
    public void circlesAreFoundPastPrunedTypesAndMerged() {
        // a lies on no relation, b on one; c, d, e, f make a circle
        type("a", 0, 0);
        TypeFigure b = type("b", 0, 0), c = type("c", 0, 0), d = type("d", 0, 0), e = type("e", 0, 0), f = type("f", 0, 0);
        relate(b, c);
        relate(c, d);
        relate(d, e);
        relate(e, f);
        relate(f, c);
        Assert.assertEquals(1, handler.getCircles().size());
        // circles sharing their first type
        Assert.assertTrue(handler.getCirclePart(1, List.of(c, d, e, f), List.of(c, d, b)).contains(e));
    }

    /**
     * Each triangle is a closed walk, yet the test expects no circle reported; the timeout catches
     * a search that keeps walking over the bridge c-d.
     */
    @Test(timeout = 10000)
    public void circleSearchEndsAtABridge() {
        // two triangles joined by the relation c-d: a walk over it finds no way back
        TypeFigure a = type("a", 0, 0), b = type("b", 0, 0), c = type("c", 0, 0);
        TypeFigure d = type("d", 0, 0), e = type("e", 0, 0), f = type("f", 0, 0);
        relate(a, c);
        relate(b, c);
        relate(a, b);
        relate(e, d);
        relate(f, d);
        relate(e, f);
        relate(c, d);
        Assert.assertEquals(0, handler.getCircles().size());
    }

    /**
     * Two circles t0-t1-t2-t3 and t0-t4-t5-t6 meet only at t0; the test only requires that
     * getCircles returns within the timeout.
     */
    @Test(timeout = 10000)
    public void mergingCirclesEnds() {
        // two circles of four types share t0
        TypeFigure[] t = new TypeFigure[7];
        for (int i = 0; i < 7; i++)
            t[i] = type("t" + i, 0, 0);
        relate(t[1], t[2]);
        relate(t[2], t[3]);
        relate(t[3], t[0]);
        relate(t[0], t[1]);
        relate(t[4], t[5]);
        relate(t[5], t[6]);
        relate(t[6], t[0]);
        relate(t[0], t[4]);
        handler.getCircles();
    }

    /**
     * Pattern 0 is the set of all six pairs of four types, so it needs four types all related to
     * each other; x and the s types never give that.
     */
    @Test
    public void patternsAreSearchedInAllRelatedTypesAndReturnedWhole() {
        // x relates to five types that have no other relations: no K4, so no pairs
        TypeFigure x = type("x", 0, 0);
        for (int i = 0; i < 5; i++)
            relate(x, type("s" + i, 0, 0));
        Assert.assertEquals("[]", handler.testForPattern(x, 0, null).toString());
    }

    /**
     * Pattern 2 is the nine pairs between two groups of three, as the a types and b types are
     * related here; o adds relations to a1, b1 and b2 but does not change the nine pairs returned.
     */
    @Test
    public void k33IsFoundBeyondTheFirstRelatedTypes() {
        // a1, a2, a3 each relate to b1, b2, b3; 0, sorted first, relates to a1, b1 and b2
        TypeFigure[] as = { type("a1", 0, 0), type("a2", 0, 0), type("a3", 0, 0) };
        TypeFigure[] bs = { type("b1", 0, 0), type("b2", 0, 0), type("b3", 0, 0) };
        for (TypeFigure a : as)
            for (TypeFigure b : bs)
                relate(a, b);
        TypeFigure o = type("0", 0, 0);
        relate(o, as[0]);
        relate(o, bs[0]);
        relate(o, bs[1]);
        Assert.assertEquals("[[a1,b1], [a1,b2], [a1,b3], [a2,b1], [a2,b2], [a2,b3], [a3,b1], [a3,b2], [a3,b3]]",
                handler.testForPattern(as[0], 2, null).toString());
    }

    @Test
    public void patternPairsAreToldApartInASet() {
        // These pairs have no figures, so each hashes to 0 + 0 and the set relies on equals, which
        // then compares pattern types in either order; all six differ, so six stay.
        Assert.assertEquals(6, new HashSet<TypePair>(handler.getPatternSet(0)).size());
    }

    @Test
    public void historyTriggerIssuesItsCommand() {
        // Collects the contexts the registered handler receives, so the count shows how often the
        // command reached it.
        List<ActivityContext> done = new ArrayList<ActivityContext>();
        // addHandler is called on the class, so the registration is shared beyond this test and is
        // removed again before the assertion can fail.
        CommandDistributor.addHandler(new CommandHandler(this, HistoryHandler.REDO) {
            {
                // Sets both flags from an instance initializer of the anonymous subclass.
                enabled = sameThread = true;
            }

            public void execute(ActivityContext ctx) {
                done.add(ctx);
            }
        });
        // Issuing the REDO command should reach the handler registered above exactly once.
        new HistoryHandler(HistoryHandler.REDO).execute();
        CommandDistributor.removeHandler(this);
        Assert.assertEquals(1, done.size());
    }

    @Test
    public void testgetPatternSet() {
        // Pattern 0 holds all six pairs of four types, pattern 1 all ten pairs of five, pattern 2
        // the nine pairs from A, B, C to D, E, F.
        List<TypePair> h = handler.getPatternSet(0);
        Assert.assertEquals("[[A,B], [B,C], [C,D], [D,A], [A,C], [B,D]]", h.toString());
        List<TypePair> h2 = handler.getPatternSet(1);
        Assert.assertEquals("[[A,B], [A,C], [A,D], [A,E], [B,C], [B,D], [B,E], [C,D], [C,E], [D,E]]", h2.toString());
        List<TypePair> h3 = handler.getPatternSet(2);
        Assert.assertEquals("[[A,D], [A,E], [A,F], [B,D], [B,E], [B,F], [C,D], [C,E], [C,F]]", h3.toString());
    }

    @Test
    public void testgetSRelatedTypes() {
        //typefigures
        TypeFigure thisT = new TypeFigure(null);
        thisT.calling = "thisT";

        TypeFigure t1 = new TypeFigure(null);
        t1.calling = "t1";

        TypeFigure t2 = new TypeFigure(null);
        t2.calling = "t2";

        TypeFigure t3 = new TypeFigure(null);
        t3.calling = "t3";

		//relations
        RelationFigure r1 = new RelationFigure(null);
        // The ends are set directly on the relation figure instead of through a facade.
        r1.end1 = t1;
        r1.end2 = t2;

        RelationFigure r2 = new RelationFigure(null);
        r2.end1 = thisT;
        r2.end2 = t2;

		//adding figures to the pane
        pane.add(thisT);
        pane.add(t1);
        pane.add(t2);
        pane.add(t3);

        pane.add(r1);
        pane.add(r2);

		//looking for related types
        Set<TypePair> rels = handler.getAllPairs();

        // t2 is an end of r1 and r2, so two related types are expected; t3 has no relation and
        // gives an empty list.
        List<TypeFigure> m1 = t2.getSRelatedTypes(rels);
        // t3 is on no relation, so it gets an empty list.
        List<TypeFigure> m2 = t3.getSRelatedTypes(rels);
        Assert.assertEquals(2, m1.size());
        Assert.assertEquals("[]", m2.toString());
    }

    @Test
    public void testgetKomb() {
        // getKomb first recurses down to the smallest n and fills ck from its last index: for k =
        // 3 the first call that reaches n = 3 sets ck to 3, 2, 1 from the end and adds [1, 2, 3],
        // so the lists come out ordered by their largest number; there are C(5, 3) = 10.
        List<List<Integer>> c = handler.orderhelp.kombinationen(3, 5);

        Assert.assertEquals("[[1, 2, 3], [1, 2, 4], [1, 3, 4], [2, 3, 4], [1, 2, 5], [1, 3, 5], [2, 3, 5], [1, 4, 5], [2, 4, 5], [3, 4, 5]]", c.toString());

    }

    @Test
    public void testextCombs() {
        List<List<Integer>> c = handler.orderhelp.kombinationen(2, 5);
        // extCombs changes the inner lists in place, and the copy from kombinationen holds those
        // same lists, so c shows the change: [1, 3] becomes [1, 3, 2, 4, 5].
        handler.orderhelp.extCombs(c);

        Assert.assertEquals("[[1, 2, 3, 4, 5], [1, 3, 2, 4, 5], [2, 3, 1, 4, 5], [1, 4, 2, 3, 5], [2, 4, 1, 3, 5], [3, 4, 1, 2, 5], [1, 5, 2, 3, 4], [2, 5, 1, 3, 4], [3, 5, 1, 2, 4], [4, 5, 1, 2, 3]]", c.toString());

    }

    @Test
    public void testtestForPattern() {
        //typefigures
        TypeFigure thisT = new TypeFigure(null);
        thisT.calling = "thisT";

        TypeFigure t1 = new TypeFigure(null);
        t1.calling = "t1";

        TypeFigure t2 = new TypeFigure(null);
        t2.calling = "t2";

        TypeFigure t3 = new TypeFigure(null);
        t3.calling = "t3";

        TypeFigure t4 = new TypeFigure(null);
        t4.calling = "t4";

        TypeFigure t5 = new TypeFigure(null);
        t5.calling = "t5";

        TypeFigure t6 = new TypeFigure(null);
        t6.calling = "t6";

		//relations
        RelationFigure r1 = new RelationFigure(null);
        r1.end1 = t1;
        r1.end2 = t2;
        r1.setRelationCounts();

        RelationFigure r2 = new RelationFigure(null);
        r2.end1 = thisT;
        r2.end2 = t1;
        r2.setRelationCounts();

        RelationFigure r3 = new RelationFigure(null);
        r3.end1 = thisT;
        r3.end2 = t2;
        r3.setRelationCounts();

        RelationFigure r4 = new RelationFigure(null);
        r4.end1 = thisT;
        r4.end2 = t3;
        r4.setRelationCounts();

        RelationFigure r5 = new RelationFigure(null);
        r5.end1 = thisT;
        r5.end2 = t4;
        r5.setRelationCounts();

        RelationFigure r6 = new RelationFigure(null);
        r6.end1 = thisT;
        r6.end2 = t5;
        r6.setRelationCounts();

        RelationFigure r7 = new RelationFigure(null);
        r7.end1 = t1;
        r7.end2 = t4;
        r7.setRelationCounts();

        RelationFigure r8 = new RelationFigure(null);
        r8.end1 = t1;
        r8.end2 = t3;
        r8.setRelationCounts();

        RelationFigure r9 = new RelationFigure(null);
        r9.end1 = t2;
        r9.end2 = t4;
        r9.setRelationCounts();

        RelationFigure r10 = new RelationFigure(null);
        r10.end1 = t2;
        r10.end2 = t3;
        r10.setRelationCounts();

        RelationFigure r11 = new RelationFigure(null);
        r11.end1 = t3;
        r11.end2 = t4;
        r11.setRelationCounts();

        RelationFigure r12 = new RelationFigure(null);
        r12.end1 = t1;
        r12.end2 = t5;
        r12.setRelationCounts();

        RelationFigure r13 = new RelationFigure(null);
        r13.end1 = t2;
        r13.end2 = t5;
        r13.setRelationCounts();

        RelationFigure r14 = new RelationFigure(null);
        r14.end1 = t6;
        r14.end2 = t5;
        r14.setRelationCounts();

		//adding figures to the pane
        pane.add(thisT);
        pane.add(t1);
        pane.add(t2);
        pane.add(t3);
        pane.add(t4);
        pane.add(t5);

        pane.add(r1);
        pane.add(r2);
        pane.add(r3);
        pane.add(r4);
        pane.add(r5);
        pane.add(r6);
        pane.add(r7);
        pane.add(r8);
        pane.add(r9);
        pane.add(r10);
        pane.add(r11);
        pane.add(r12);
        pane.add(r13);
        pane.add(r14);

		//taking test types and test patterns
        List<TypePair> tT6 = handler.testForPattern(t6, 0, null);
        Assert.assertEquals("[]", tT6.toString());

        List<TypePair> tT2 = handler.testForPattern(t2, 0, null);
        Assert.assertEquals("[[t2,t1], [t1,t3], [t3,t4], [t4,t2], [t2,t3], [t1,t4]]", tT2.toString());
        Assert.assertEquals(6, tT2.size());

        // Pattern 1 needs five types all related to each other, which thisT and t1 to t4 are; the
        // pairs begin with t1.
        List<TypePair> tT1 = handler.testForPattern(t1, 1, null);
        Assert.assertEquals("[[t1,t2], [t1,t3], [t1,t4], [t1,thisT], [t2,t3], [t2,t4], [t2,thisT], [t3,t4], [t3,thisT], [t4,thisT]]", tT1.toString());
        Assert.assertEquals(10, tT1.size());

        List<TypeFigure> testk4 = new ArrayList<TypeFigure>();
        testk4.add(t1);
        testk4.add(t4);
        testk4.add(t3);
        testk4.add(t2);

        // The circle lists t1, t4, t3, t2, and passing it changes only the order of the ten pairs
        // returned, which follows that list.
        MMCircle cK4 = new MMCircle();
        cK4.takeTypesSetPairs(testk4);

        List<TypePair> tT12 = handler.testForPattern(t1, 1, cK4);
        Assert.assertEquals(10, tT12.size());
        Assert.assertEquals("[[t1,t4], [t1,t3], [t1,t2], [t1,thisT], [t4,t3], [t4,t2], [t4,thisT], [t3,t2], [t3,thisT], [t2,thisT]]", tT12.toString());

        // Pattern 2 splits the six types into t5, t3, t4 and t1, t2, thisT; every type of the
        // first group is related to every type of the second.
        List<TypePair> tT5 = handler.testForPattern(t5, 2, null);
        Assert.assertEquals("[[t5,t1], [t5,t2], [t5,thisT], [t3,t1], [t3,t2], [t3,thisT], [t4,t1], [t4,t2], [t4,thisT]]", tT5.toString());
    }

    @Test
    public void testgetcircles() {
        List<MMCircle> circles = handler.getCircles();
        String a;
        // On the empty pane getCircles returns an empty list, as reorderTypes iterates over it.
        if(circles == null) {
            a = "null";
        } else {
            a = circles.toString();
        }
        Assert.assertEquals("[]", a);

        // Unlike earlier tests these figures get facades, though built with a null controller.
        TypeFigure t1 = new TypeFigure(new TypeFacade(null));
        t1.calling = "t1";

        TypeFigure t2 = new TypeFigure(new TypeFacade(null));
        t2.calling = "t2";

        TypeFigure t3 = new TypeFigure(new TypeFacade(null));
        t3.calling = "t3";

        RelationFigure r1 = new RelationFigure(null);
        r1.end1 = t1;
        r1.end2 = t2;

        RelationFigure r2 = new RelationFigure(null);
        r2.end1 = t2;
        r2.end2 = t3;

        RelationFigure r3 = new RelationFigure(null);
        r3.end1 = t1;
        r3.end2 = t3;

        pane.add(r3);
        pane.add(r2);
        pane.add(r1);
        pane.add(t3);
        pane.add(t2);
        pane.add(t1);

        // Three types related in a triangle still give no circle.
        List<MMCircle> circles2 = handler.getCircles();
        if(circles2 == null) {
            a = "null";
        } else {
            a = circles2.toString();
        }
        Assert.assertEquals("[]", a);


        TypeFigure t4 = new TypeFigure(new TypeFacade(null));
        t4.calling = "t4";

        RelationFigure r5 = new RelationFigure(null);
        r5.end1 = t1;
        r5.end2 = t4;

        RelationFigure r6 = new RelationFigure(null);
        r6.end1 = t4;
        r6.end2 = t3;


        pane.add(r6);
        pane.add(r5);
        pane.add(t4);

        // Adding t4 between t1 and t3 makes the second closed way t1-t2-t3-t4, and one circle is
        // expected.
        List<MMCircle> circles3 = handler.getCircles();
        Assert.assertEquals(1, circles3.size());
    }
}
