package de.evbenia.model.ui.metamodel.susan;

import de.evbenia.model.ui.metamodel.view.MMElementPane;
import de.evbenia.model.ui.metamodel.view.RelationFigure;
import de.evbenia.model.ui.metamodel.view.TypeFigure;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test methods for the ReorderTypesHandler Class.
 */
public class TestReorderTypesHandler {
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty pane
     * and a handler built on it.
     */
    MMElementPane pane = new MMElementPane();
    ReorderTypesHandler handler = new ReorderTypesHandler(pane);

    @Test
    public void testgetPatternSet() {
        // Pattern 0 holds all six pairs of four letters: the cycle A-B-C-D-A plus both diagonals.
        // Pattern 1 holds all ten pairs of five letters. Pattern 2 pairs each of A, B, C with each
        // of D, E, F, giving nine pairs.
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
        // The calling names are set so that TypePair.toString prints them in the expected strings.
        thisT.calling = "thisT";

        TypeFigure t1 = new TypeFigure(null);
        t1.calling = "t1";

        TypeFigure t2 = new TypeFigure(null);
        t2.calling = "t2";

        TypeFigure t3 = new TypeFigure(null);
        t3.calling = "t3";

		//relations
        RelationFigure r1 = new RelationFigure(null);
        r1.end1 = t1;
        r1.end2 = t2;

        RelationFigure r4 = new RelationFigure(null);
        r4.end1 = thisT;
        r4.end2 = t2;

		//adding figures to the pane
        pane.add(thisT);
        pane.add(t1);
        pane.add(t2);
        pane.add(t3);

        pane.add(r1);
        pane.add(r4);

		//looking for related types
        Set<TypePair> rels = handler.getAllPairs();

        // t2 is an end of r1 and r4, so two related types are expected; t3 has no relation and
        // gives an empty list.
        List<TypeFigure> m1 = t2.getSRelatedTypes(rels);
        List<TypeFigure> m2 = t3.getSRelatedTypes(rels);
        Assert.assertEquals(2, m1.size());
        Assert.assertEquals("[]", m2.toString());
    }

    @SuppressWarnings("javadoc")
    public void testgetKomb() {
        List<List<Integer>> c = new ArrayList<List<Integer>>();
        // Ten combinations, C(5,3), each ascending and ordered by their largest element: every set
        // within 1..4 comes before any set with 5.
        c = handler.orderhelp.kombinationen(3, 5);

        Assert.assertEquals("[[1, 2, 3], [1, 2, 4], [1, 3, 4], [2, 3, 4], [1, 2, 5], [1, 3, 5], [2, 3, 5], [1, 4, 5], [2, 4, 5], [3, 4, 5]]", c.toString());

    }

    @SuppressWarnings("javadoc")
    public void testextCombs() {
        List<List<Integer>> c = new ArrayList<List<Integer>>();
        c = handler.orderhelp.kombinationen(2, 5);
        // extCombs changes c in place. Each pair gets the missing numbers of 1..5 appended in
        // ascending order, e.g. [2, 4] becomes [2, 4, 1, 3, 5].
        handler.orderhelp.extCombs(c);

        Assert.assertEquals("[[1, 2, 3, 4, 5], [1, 3, 2, 4, 5], [2, 3, 1, 4, 5], [1, 4, 2, 3, 5], [2, 4, 1, 3, 5], [3, 4, 1, 2, 5], [1, 5, 2, 3, 4], [2, 5, 1, 3, 4], [3, 5, 1, 2, 4], [4, 5, 1, 2, 3]]", c.toString());

    }

    @SuppressWarnings("javadoc")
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
        // t2, t1, t3 and t4 are pairwise related and fill pattern 0 with A=t2, B=t1, C=t3, D=t4.
        Assert.assertEquals("[[t2,t1], [t1,t3], [t3,t4], [t4,t2], [t2,t3], [t1,t4]]", tT2.toString());
        Assert.assertEquals(6, tT2.size());

        List<TypePair> tT1 = handler.testForPattern(t1, 1, null);
        // thisT is related to t1..t4, so these five fill pattern 1 with A..E mapped to t1, t2, t3,
        // t4, thisT.
        Assert.assertEquals("[[t1,t2], [t1,t3], [t1,t4], [t1,thisT], [t2,t3], [t2,t4], [t2,thisT], [t3,t4], [t3,thisT], [t4,thisT]]", tT1.toString());
        Assert.assertEquals(10, tT1.size());

        List<TypeFigure> testk4 = new ArrayList<TypeFigure>();
        testk4.add(t1);
        testk4.add(t4);
        testk4.add(t3);
        testk4.add(t2);

        MMCircle cK4 = new MMCircle();
        cK4.takeTypesSetPairs(testk4);

        // With the circle t1, t4, t3, t2 given, the letters follow the circle order: A=t1, B=t4,
        // C=t3, D=t2, E=thisT.
        List<TypePair> tT12 = handler.testForPattern(t1, 1, cK4);
        Assert.assertEquals(10, tT12.size());
        Assert.assertEquals("[[t1,t4], [t1,t3], [t1,t2], [t1,thisT], [t4,t3], [t4,t2], [t4,thisT], [t3,t2], [t3,thisT], [t2,thisT]]", tT12.toString());

        // t5, t3 and t4 each relate to t1, t2 and thisT, so A..C = t5, t3, t4 and D..F = t1, t2,
        // thisT.
        List<TypePair> tT5 = handler.testForPattern(t5, 2, null);
        Assert.assertEquals("[[t5,t1], [t5,t2], [t5,thisT], [t3,t1], [t3,t2], [t3,thisT], [t4,t1], [t4,t2], [t4,thisT]]", tT5.toString());
    }

    @SuppressWarnings("javadoc")
    public void testgetcircles() {
        List<MMCircle> circles = new ArrayList<MMCircle>();
        circles = handler.getCircles();
        String a;
        // On the empty pane getCircles is expected to return null, not an empty list.
        if(circles == null) {
            a = "null";
        } else {
            a = circles.toString();
        }
        Assert.assertEquals("null", a);

        TypeFigure t1 = new TypeFigure(null);
        t1.calling = "t1";

        TypeFigure t2 = new TypeFigure(null);
        t2.calling = "t2";

        TypeFigure t3 = new TypeFigure(null);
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

        List<MMCircle> circles2 = new ArrayList<MMCircle>();
        circles2 = handler.getCircles();
        if(circles == null) {
            a = "null";
        } else {
            a = circles2.toString();
        }
        Assert.assertEquals("null", a);


        TypeFigure t4 = new TypeFigure(null);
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

        List<MMCircle> circles3 = new ArrayList<MMCircle>();
        circles3 = handler.getCircles();
        // After t4 is linked to t1 and t3, exactly one circle is expected.
        Assert.assertEquals(1, circles3.size());
    }
}
