package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.graphics.Vector;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.viewport.ScaleableViewPort;
import de.evbenia.core.ui.viewport.ScaledFigure;
import de.evbenia.model.ui.metamodel.control.TypeFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * This class represents a visual area of the {@link MetaModelGraphEditor}, where all type figures
 * and relation figures (only {@link RelationFigure}s) are painted on.
 *
 */
public class MMElementPane extends ScaledFigure {

    /** Notification event type: The scaling factor of this {@code MMElementPane} changed. */
    public final EventType SCALE_CHANGED = new EventType();

    /** to position the props container relative to the type figure */
    public static final int XY_REL = 2;

    /** caches all visible type figures, to allow recreation */
    final Map<TypeFacade, TypeFigure> typeCache = new HashMap<>();

    /**
     * Pane-local point where the facade location orel is placed. It is null until centerElements()
     * runs, and move() and adjustPositionForNewType() do nothing before that.
     */
    private Point origin;
    private Vector origPolar;
    /**
     * Center of the facade bounding box, in facade coordinates; a facade at orel lands on origin.
     */
    private Point orel;
    /** rotation center */
    public Point center = new Point();
    /** overall angle of rotation */
    double totalAlpha;
    /**
     * Scale on a logarithmic step scale, ln(scale) * 30 truncated: scale 1 gives 0, scale 2 gives
     * 20.
     */
    private int iScale;

    /**
     * Returns a view of all type figures.
     *
     * @return All type figures in a newly created set.
     */
    public Set<TypeFigure> getTypeFigures() {
        Set<TypeFigure> types = new LinkedHashSet<>();
        for (Figure child : children) {
            if (child instanceof TypeFigure) {
                types.add((TypeFigure) child);
            }
        }
        return types;
    }

    /**
     * Returns the {@link TypeFigure} for the given {@link TypeFacade}.
     *
     * @param facade Look up a type figure for this facade.
     * @return The corresponding type figure or {@code null} if not present any more.
     */
    public TypeFigure findType(TypeFacade facade) {
        for (Iterator<Figure> it = children.iterator(); it.hasNext();) {
            Figure child = it.next();
            if (child instanceof TypeFigure) {
                // Matches by identity, not by equals().
                if (((TypeFigure) child).facade == facade) {
                    // Called only when the loop is left early.
                    children.finished(it);
                    return (TypeFigure) child;
                }
            }
        }
        return null;
    }

    /**
     * Returns a view of all relation figures.
     *
     * @return All relation figures in a newly created set.
     */
    public Set<RelationFigure> getRelationFigures() {
        Set<RelationFigure> rels = new LinkedHashSet<>();
        for (Figure child : children) {
            if (child instanceof RelationFigure) {
                rels.add((RelationFigure) child);
            }
        }
        return rels;
    }

    protected void layout() {
        for (TypeFigure type : getTypeFigures()) {
            if (type.propsContainer == null) {
                continue;
            }
            Dimension tSize = type.getPreferredSize();
            int width = tSize.width;

            // A props container is inserted directly before its type in children, so it is painted
            // beneath it, the same order sortFigures() keeps.
            if (type.propsContainer.visible && !type.propsContainer.refreshing) {
                if (!children.contains(type.propsContainer)) {
                    add(children.indexOf(type), type.propsContainer);
                }
                // The type may be widened to fit its props container.
                width = type.propsContainer.adaptPropsContainerSize(width);
                type.propsContainer.adaptLocation();
            }

            // While a resize is in progress the computed size is not applied, so it does not
            // override the user's drag.
            if (type.resizeTracker == null || !type.resizeTracker.resizing) {
                tSize.width = width;
                type.setSize(tSize);
            }
        }

        // Relations are updated only after every type has its final size.
        for (RelationFigure rel : getRelationFigures()) {
            rel.updatePosition();
        }
    }

    /**
     * Brings the figures in the children list to the order given by their <code>y-location+height</code>.
     * Figures with the lowest <code>y-location+height</code> yield the lowest z-indices.
     */
    public void sortFigures() {
        List<TypeFigure> types = new ArrayList<>();
        synchronized (children) {
            for (Figure child : children) {
                if (child instanceof TypeFigure) {
                    types.add((TypeFigure) child);
                }
            }
            /*
             * Do not expect exceptions - but in case..
             * (a sorting error here should not impact further work!)
             */
            try {
                // Ascending bottom edge: figures lower on screen end up later in children and are
                // painted on top.
                Collections.sort(types, new Comparator<TypeFigure>() {
                    @Override
                    public int compare(TypeFigure o1, TypeFigure o2) {
                        Point b1 = o1.bounds.getBottom();
                        Point b2 = o2.bounds.getBottom();
                        return b1.y - b2.y;
                    }
                });
            } catch (Exception e) {}
            // Each type is moved to the end of children in sorted order. Figures that are not
            // types stay in front and are painted beneath all types.
            for (TypeFigure type : types) {
                Stack<Figure> list = new Stack<>();
                int pos = children.indexOf(type);
                list.push(children.remove(pos));
                // The props container is pushed last and popped first, so it is re-added just
                // before its type and stays beneath it.
                if (children.contains(type.propsContainer)) {
                    children.remove(type.propsContainer);
                    list.push(type.propsContainer);
                }
                while (!list.isEmpty()) {
                    children.add(list.pop());
                }
            }
        }
    }

    /**
     * Computes the absolute position relative to this {@code MMElementPane}
     * from the location of the given type (regardless of its <i>side point</i>).
     *
     * @param type
     *            A fix {@code TypeFigure} with valid bounds.
     * @return The translated position.
     */
    public Point getReferencePosition(TypeFigure type) {
        // The bottom center is the anchor. It is rotated back to the unrotated state, made
        // relative to the unrotated origin and shifted by orel, then moved to the top-left corner.
        // This inverts placeFigureRelativeToOrigin(), except that the latter uses the preferred
        // size instead of the bounds.
        Point p = type.bounds.getBottom();
        rotateBack(p);
        Point o = origin.getCopy();
        rotateBack(o);
        p.translate(o.negate()).translate(orel);
        p.translate(-type.bounds.width / 2, -type.bounds.height);
        return p;
    }

    /**
     * Computes the reference position for the given point, which is modified in place.
     *
     * @param p
     *            The point to translate.
     * @return The translated point.
     */
    public Point getReferencePosition(Point p) {
        rotateBack(p);
        Point o = origin.getCopy();
        rotateBack(o);
        p.translate(o.negate()).translate(orel);
        // Treats p as the bottom center of a 100 x 70 figure and returns that figure's top-left
        // corner.
        p.translate(-TypeFigure.MIN_WIDTH / 2, -TypeFigure.MIN_HEIGHT);

        return p;
    }

    /**
     * Computes the absolute position relative to this {@code MMElementPane}
     * from the position of <i>TypeFacade#loc</i> (<i>visual facade</i>).
     *
     * @param type
     *            A existing {@code TypeFigure}.
     * @return The translated position.
     */
    Point getReferencePositionForFacadeLocation(TypeFigure type) {
        // Without a facade the figure is placed as if its facade sat at orel, i.e. on origin.
        Point pt = type.facade != null ? type.facade.loc.getCopy() : orel.getCopy();
        pt.translate(type.bounds.width / 2, type.bounds.height);
        Point o = origin.getCopy();
        rotateBack(o);
        pt.translate(o).translate(orel.getNegated());

        rotateToCurrentCoordinates(pt);

        pt.translate(-type.bounds.width / 2, -type.bounds.height);
        return pt;
    }

    /**
     * Places the type figure based on its facade position to align the <i>side point</i>.
     *
     * @param type
     *            The type figure created for a newly created {@code type} facade.
     */
    void adjustPositionForNewType(TypeFigure type) {
        if (origin != null) {
            // A facade location of (0, 0) counts as unplaced. The figure is put on origin, and
            // that position is then stored in the facade.
            if (type.facade.loc.equals(0, 0)) {
                type.setLocation(origin);
            } else {
                placeFigureRelativeToOrigin(type);
            }
            type.facade.setPermanentLocation(getReferencePosition(type));
        }
    }

    /**
     * Places all <i>type figures</i> and <i>relation figures</i>
     * the way, their positions relate to the bounding box as defined by the X/Y location
     * of the {@link TypeFacade}s. The {@link MMElementPane}'s bounds are calculated to
     * meet the center of the view port. The latter is given as a parameter.
     *
     * @param vpSize
     *            The center of this size-of-change determines the new position for this pane.
     *            Usually it's the current size of the viewport.
     */
    void centerElements(Dimension vpSize) {
        Rectangle box = getRelativeBoundingBox();
        Rectangle paneBnds = getOptimalPaneBounds(vpSize, box);
        setBounds(paneBnds);

        // origin is the pane center in pane coordinates; a 2200 x 1760 pane gives (1100, 880).
        Dimension boxDiff = paneBnds.getSize().scale(0.5);
        origin = new Point(boxDiff.width, boxDiff.height);
        orel = box.getCenter();
        for (TypeFigure figure : getTypeFigures()) {
            placeFigureRelativeToOrigin(figure);
        }
        for (RelationFigure rel : getRelationFigures()) {
            rel.updatePosition();
        }
    }

    /**
     * To be called when the size of the parent's {@code ViewPort} changed.
     * This controls the MMElementPane's (this) used bounds to stay at the
     * center of the {@code ViewPort}.
     * <p>
     * If the bounds of this pane requires more "field" to contain all children,
     * then the pane resizes to the lower bound.
     *
     * @param vpSize
     *            The new center of this size is taken as the new center for this pane.
     *            Usually it's the new size of the {@code ViewPort} after
     *            zooming or changing its size.
     */
    public void adjustPaneBounds(Dimension vpSize) {
        Rectangle box = getBoundingBox();
        Point oldLoc = bounds.getLocation();
        // Offset between the figures' center and the viewport center in pane coordinates; the new
        // bounds are shifted by it.
        Dimension offset = box.getCenter().getDifference(oldLoc.getNegated().translate(vpSize.getScaled(0.5)));
        Rectangle paneBnds = getOptimalPaneBounds(vpSize, box);
        paneBnds.translate(offset);
        setBounds(paneBnds);

        Dimension locDiff = oldLoc.getDifference(paneBnds.getLocation());
        // origin and the type figures move opposite to the pane, so they keep their place on
        // screen.
        origin.translate(locDiff);
        for (TypeFigure figure : getTypeFigures()) {
            figure.setLocation(figure.bounds.getLocation().translate(locDiff));
        }
        for (RelationFigure rel : getRelationFigures()) {
            rel.updatePosition();
        }
    }

    /**
     * Places the given set of existing {@link TypeFigure}s at the new given position
     * to that a re-create at {@link #centerElements(Dimension)} or {@link #adjustPaneBounds(Dimension)}
     * returns the same position.
     *
     * @param figure
     *            The figure to update.
     */
    private void placeFigureRelativeToOrigin(TypeFigure figure) {
        Point o = origin.getCopy();
        rotateBack(o);
        Point loc = o.getTranslated(-orel.x, -orel.y).translate(figure.facade.loc);

        // When rotated, the figure's bottom center is turned about center and then converted back
        // to the top-left corner.
        if (totalAlpha != 0) {
            Dimension diff = figure.getPreferredSize();
            diff.width /= 2;
            loc.translate(diff);

            // As everywhere here, y is negated and doubled before the turn and halved after it.
            // Points therefore move on an ellipse twice as wide as it is high.
            Vector polar = new Vector(center.x, -2*center.y, loc.x, -2*loc.y);
            polar.rotate(totalAlpha);
            loc.x = polar.getX(center.x);
            loc.y = polar.getY(2*center.y) / 2;

            loc.translate(diff.negate());
        }

        figure.setLocation(loc);
        // lastLoc is kept equal to the placed location.
        figure.lastLoc.setLocation(loc);
    }

    // for adjustPaneBounds() and centerElements()
    private Rectangle getOptimalPaneBounds(Dimension vpSize, Rectangle elBoxRect) {
        // The pane is larger than the viewport and centered on it: x + width / 2 = vpSize.width /
        // 2 for any box. For a 1000 x 800 viewport and a 400 x 300 box, x = 100 - max(700, 400) =
        // -600 and width = 2200; y = 70 - max(550, 300) = -480 and height = 1760.
        int x = 100 - Math.max((vpSize.width + elBoxRect.width)/2, elBoxRect.width);
        int y = 70 - Math.max((vpSize.height + elBoxRect.height)/2, elBoxRect.height);
        int width = vpSize.width - 2*x;
        int height = vpSize.height - 2*y;
        return new Rectangle(x, y, width, height);
    }

    private boolean centerCalculated = false;

    /**
     * To be called on pane location change.
     */
    void calculateRotationCenter() {
        // Drops the stored polar vector so the next rotate() rebuilds it around the new center.
        origPolar = null;
        Rectangle bnds =
            new Rectangle(bounds.getLocation().negate(),
                          ((ScaleableViewPort)parent).getScaledViewPortSize());
        // Center of the visible part of the viewport, in pane coordinates.
        center = bnds.getCenter();
        this.centerCalculated = true;
    }

    void move(Dimension diff) {
        // Converts the drag distance from screen units to pane units.
        diff.scale(1/getScale());
        Rectangle newBounds = bounds.getTranslated(diff.width, diff.height);
        boolean doMove = false;
        Rectangle projectedViewPort =
            new Rectangle(newBounds.getLocation().negate(),
                          ((ScaleableViewPort)parent).getScaledViewPortSize());
        Set<TypeFigure> types = getTypeFigures();
        for (TypeFigure figure : types) {
            // A move is accepted if at least one type would be fully visible afterwards. When
            // zoomed in beyond 1, it is also accepted if the figures' box, shrunk by 100 x 70,
            // still overlaps the viewport. A drag therefore cannot push every type out of view.
            if (projectedViewPort.contains(figure.bounds)) {
                doMove = true;
                break;
            }
        }
        if (!doMove && getScale() > 1) {
            doMove = getBoundingBox()
                     .shrink(100, 70)
                     .intersects(projectedViewPort);
        }
        if (doMove && origin != null) {
            setBounds(newBounds);
        }
    }

    void rotate(double d) {
        try {
            // Painting is off during the update so no half-rotated state is drawn. The finally
            // block turns it back on, even after an exception.
            enablePaint(false);
            totalAlpha += d;
            // Polar vectors are rebuilt from current positions only right after
            // calculateRotationCenter(). Otherwise the vectors kept from the previous call are
            // turned further.
            if (centerCalculated) {
                origPolar = new Vector(center.x, -2*center.y, origin.x, -2*origin.y);
            }
            origPolar.rotate(d);
            origin.x = origPolar.getX(center.x);
            origin.y = origPolar.getY(2*center.y) / 2;

            Set<TypeFigure> types = getTypeFigures();
            // Cached figures that are not children are rotated too, so they reappear at the
            // rotated place.
            types.addAll(typeCache.values());
            for (TypeFigure type : types) {
                Point p = type.bounds.getBottom();
                Dimension diff = new Dimension(-type.bounds.width / 2, -type.bounds.height);
                if (centerCalculated) {
                    type.polar = new Vector(center.x, -2*center.y, p.x, -2*p.y);
                }
                type.polar.rotate(d);
                p.x = type.polar.getX(center.x);
                p.y = type.polar.getY(2 * center.y) / 2;
                type.setLocation(p.translate(diff));
            }
            // Rotation changes which figure is lowest on screen, so paint order is sorted again.
            sortFigures();
            centerCalculated = false;
        } finally {
            enablePaint(true);
        }
    }

    /** Rotates the passed {@code Point} to the marked zero state. */
    private void rotateBack(Point p) {
        Vector polar = new Vector(center.x, -2*center.y, p.x, -2*p.y);
        // Inverse of rotateToCurrentCoordinates() for the same totalAlpha and center.
        polar.rotate(-totalAlpha);
        p.x = polar.getX(center.x);
        p.y = polar.getY(2 * center.y) / 2;
    }

    /** Rotates the passed {@code Point} from the marked zero state to the current state. */
    private void rotateToCurrentCoordinates(Point p) {
        Vector polar = new Vector(center.x, -2*center.y, p.x, -2*p.y);
        polar.rotate(totalAlpha);
        p.x = polar.getX(center.x);
        p.y = polar.getY(2 * center.y) / 2;
    }

    double getIncrementedScale(int steps) {
        // One call moves two log steps whatever the size of steps, a factor of exp(2/30) ≈ 1.069.
        // From scale 1 that gives about 1.069 up or 0.936 down; 0 steps gives the current level.
        return Math.exp((iScale + 2.f*Math.signum(steps)) / 30d);
    }

    void setScaleChecked(double scale) {
        double fullScale = getFullScale();
        // Clamped to [getFullScale(), 2]. getFullScale() never exceeds 1, so the range is never
        // empty.
        if (scale > 2) {
            scale = 2;
        }
        if (scale < fullScale) {
            scale = fullScale;
        }
        if (getScale() != scale) {
            Dimension oldSize = ((ScaleableViewPort)parent).getScaledViewPortSize();
            setScale(scale);
            iScale = (int) (Math.log(scale) * 30.);
            Dimension newSize = ((ScaleableViewPort)parent).getScaledViewPortSize();
            // Shifts the pane by half the change of the scaled viewport size, so zooming keeps the
            // viewport center fixed. A scaled width shrinking from 1000 to 500 moves x by -250.
            int x = bounds.x + (newSize.width - oldSize.width)/2;
            int y = bounds.y + (newSize.height - oldSize.height)/2;
            setLocation(x, y);

            // if the scale changes, the anchor point for relations (source/target specific)
            // also move; these have to be updated
            for (TypeFigure figure : getTypeFigures()) {
                figure.fireFigureMoved();
            }
            // Fired only when the scale really changed.
            Notifier.notify(SCALE_CHANGED);
        }
    }

    /**
     * Checks whether all types are shown inside the viewport .
     *
     * @return Whether the whole children box is shown.
     */
    boolean isFullyShown() {
        // True when already at the smallest allowed scale, where all figures fit.
        if (getFullScale() >= getScale()) {
            return true;
        }
        return false;
    }

    /**
     * Calculates the minimal scaling of this pane, so that all type facades can still be seen.
     *
     * @return The minimal scale, this pane may have.
     */
    public double getFullScale() {
        // Adds a 20-unit margin on each side. With a client area of 800 x 600 and a padded box of
        // 1600 x 600, the result is min(0.5, 1, 1) = 0.5. The cap at 1 means fitting never zooms
        // in.
        Rectangle box = getBoundingBox().expand(20, 20);
        // the full scale should be calculated based on the unscaled viewport dimension
        Rectangle vBnds = ((ScaleableViewPort) parent).getClientArea();
        double dx = 1.d * vBnds.width / box.width;
        double dy = 1.d * vBnds.height / box.height;
        return Math.min(Math.min(dx, dy),1);
    }

    /**
     * Gets the bounding box of all {@link TypeFacade}s.
     *
     * @return Bounding area including all children figures.
     */
    Rectangle getRelativeBoundingBox() {
        Set<TypeFigure> types = getTypeFigures();
        Rectangle box = new Rectangle();

        // The first figure seeds the box so the union does not take in the empty rectangle at (0,
        // 0). With no types an empty rectangle is returned.
        for (Iterator<TypeFigure> it = types.iterator(); it.hasNext();) {
            TypeFigure figure = it.next();
            // Locations come from the facades, sizes from the current figure bounds.
            box.setLocation(figure.facade.loc);
            box.setSize(figure.bounds.getSize());
            break;
        }
        for (Iterator<TypeFigure> it = types.iterator(); it.hasNext();) {
            TypeFigure figure = it.next();
            Rectangle box1 = new Rectangle();
            box1.setLocation(figure.facade.loc);
            box1.setSize(figure.bounds.getSize());
            box.union(box1);
        }
        return box;
    }

    private Rectangle getBoundingBox() {
        Set<TypeFigure> types = getTypeFigures();
        Rectangle box = new Rectangle();
        for (Iterator<TypeFigure> it = types.iterator(); it.hasNext();) {
            TypeFigure figure = it.next();
            // Uses the placed, possibly rotated, figure bounds in pane coordinates.
            box.setBounds(figure.bounds);
            break;
        }
        // With no type figures, falls back to the facade box moved by -orel.
        if (box.isEmpty()) {
            return getRelativeBoundingBox().translate(-orel.x, -orel.y);
        }
        for (Iterator<TypeFigure> it = types.iterator(); it.hasNext();) {
            TypeFigure figure = it.next();
            box.union(figure.bounds);
        }
        return box;
    }

    @Override
    public void paint(Graphics g) {
        // Antialiasing is turned off again so painting after this pane is not affected.
        g.setAntialias(true);
        super.paint(g);
        g.setAntialias(false);
    }

}
