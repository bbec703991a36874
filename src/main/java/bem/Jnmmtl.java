/*
 * Computes per-unit-length capacitance, inductance, impedance, velocity, DC resistance and
 * crosstalk of a multiconductor cross-section by the boundary element method described below. Call
 * nmmtl_parse_xsctn first and then nmmtl_qsp_calculate. That call lays out conductors and
 * dielectrics from the parsed elements, cuts their outlines into segments, and solves a dense
 * system twice: once with every segment and once in vacuum with conductor segments alone. The
 * inductance comes from inverting the vacuum matrix. The getters, nmmtl_dc_resistance,
 * nmmtl_xtk_calculate and the asymmetry report read the signal list and matrices that call leaves
 * in the fields. mTolerance is set while segments are built, and the geometry helpers depend on
 * it.
 */
package bem;

import common.XsctnIO;

import geometry.CircularConductors;
import geometry.DielectricBlock;
import geometry.DielectricLayer;
import geometry.GeometryElement;
import geometry.GroundPlane;
import geometry.RectangleConductors;
import geometry.TrapezoidConductors;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import topologies.IResultCallback;

/**
 * 2-D boundary element solver of the quasi-static parameters of a transmission line cross-section.
 *
 * Method of moments with a piecewise-constant total charge density on the conductor perimeters and on
 * the dielectric interfaces, collocation at the segment midpoints. The ground planes are taken into
 * the Green's function: the image in y = 0 for a bottom ground alone, the grounded parallel-plate
 * function when a top ground closes the stack.
 */
public final class Jnmmtl
{
    /**
     * Percentage asymmetry between mirrored off-diagonal entries of the inductance and induction
     * matrices, filled by getMaxAsymmetryRatioForInductanceMatrix from the asymmetry helper.
     */
    public static final class AsymmetryRatio
    {
        public double mMaxInductanceAsymmetryRatio;
        public double mAvgInductanceAsymmetryRatio;
        public double mMaxElectrostaticAsymmetryRatio;
        public double mAvgElectrostaticAsymmetryRatio;
    }

    private static final double EPSILON0 = 8.8541878128e-12;    // F/m
    private static final double MU0 = 1.25663706212e-6;         // H/m
    /**
     * Speed of light derived from the two constants above, about 2.998e8 m/s;
     * getEffectiveDielectricConstant divides it by a line's velocity.
     */
    private static final double C0 = 1.0 / Math.sqrt(MU0 * EPSILON0);
    private static final double UM = 1e-6;                      // microns to metres
    /**
     * Horizontal interfaces run from x_min - 10 * size to x_max + 10 * size, where size is the
     * larger of the structure's width and height.
     */
    private static final double TRUNCATION = 10;                // interfaces end this many structure sizes out
    /**
     * Floor on the segment count of each interface piece, so grade always gets n of at least 4.
     */
    private static final int MIN_DSEG = 4;                      // least segments of an interface piece
    /**
     * Four-point Gauss-Legendre nodes on [-1, 1], with the matching weights on the next line
     * summing to 2; influence maps them onto panels of a segment.
     */
    private static final double[] GAUSS_X = {-0.8611363115940526, -0.3399810435848563, 0.3399810435848563, 0.8611363115940526};
    private static final double[] GAUSS_W = {0.3478548451374538, 0.6521451548625461, 0.6521451548625461, 0.3478548451374538};

    /** one conductor instance: a counterclockwise polygon, or a circle when mX is null */
    private static final class Conductor
    {
        String mName;
        boolean mIsGround;
        double mConductivity;
        /**
         * Vertices in counterclockwise order; null marks a circle described by mCx, mCy and mR
         * instead.
         */
        double[] mX;
        double[] mY;
        double mCx, mCy, mR;

        /**
         * A point is inside only if it lies strictly left of every edge, which is the interior
         * test for a convex counterclockwise polygon; points on an edge or on the circle count as
         * outside.
         */
        boolean contains(double x, double y)
        {
            if (mX == null)
            {
                return Math.hypot(x - mCx, y - mCy) < mR;
            }
            for (int i = 0, n = mX.length; i < n; i++)
            {
                int j = (i + 1) % n;
                // Cross product of the edge vector with the vector from the edge start to the
                // point; zero or negative means on or right of the edge.
                if ((mX[j] - mX[i]) * (y - mY[i]) - (mY[j] - mY[i]) * (x - mX[i]) <= 0)
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * Shoelace sum, positive for counterclockwise vertices; for the rectangle (0,0), (2,0),
         * (2,1), (0,1) the terms add to 4, giving area 2.
         */
        double area()
        {
            if (mX == null)
            {
                return Math.PI * mR * mR;
            }
            double a = 0;
            for (int i = 0, n = mX.length; i < n; i++)
            {
                int j = (i + 1) % n;
                a += mX[i] * mY[j] - mX[j] * mY[i];
            }
            return 0.5 * a;
        }

        /** bounding box: min x, max x, min y, max y */
        double[] bounds()
        {
            if (mX == null)
            {
                // Circle: centre plus or minus the radius on both axes.
                return new double[] {mCx - mR, mCx + mR, mCy - mR, mCy + mR};
            }
            return new double[] {min(mX), max(mX), min(mY), max(mY)};
        }
    }

    /** dielectric region: a layer spans all x */
    private static final class Dielectric
    {
        /**
         * A layer stores -Double.MAX_VALUE and Double.MAX_VALUE as its x limits; erAt and
         * buildSegments tell layers from blocks by that lower limit.
         */
        final double mX0, mY0, mX1, mY1, mEr;

        Dielectric(double x0, double y0, double x1, double y1, double er)
        {
            mX0 = x0;
            mY0 = y0;
            mX1 = x1;
            mY1 = y1;
            mEr = er;
        }

        /**
         * Half-open in both axes, so a point exactly on the boundary between two stacked layers
         * belongs to the upper one.
         */
        boolean contains(double x, double y)
        {
            return x >= mX0 && x < mX1 && y >= mY0 && y < mY1;
        }
    }

    /** straight piece of a conductor perimeter or of a dielectric interface */
    private static final class Segment
    {
        /**
         * End points, midpoint and length; the midpoint is the collocation point where capacitance
         * imposes the potential or the field condition.
         */
        final double mAx, mAy, mBx, mBy, mMx, mMy, mLength;
        // conductor instance, -1 on a dielectric interface
        final int mConductor;
        // conductor: relative permittivity outside; interface: (e+ + e-) / (2 (e+ - e-))
        double mCoefficient;

        Segment(double ax, double ay, double bx, double by, int conductor)
        {
            mAx = ax;
            mAy = ay;
            mBx = bx;
            mBy = by;
            mMx = 0.5 * (ax + bx);
            mMy = 0.5 * (ay + by);
            mLength = Math.hypot(bx - ax, by - ay);
            mConductor = conductor;
        }

        /** unit normal, left of the direction from A to B: inward on a counterclockwise perimeter */
        double nx()
        {
            // For the segment from (0,0) to (1,0) this gives the normal (0,1), which points into a
            // counterclockwise polygon whose bottom edge runs left to right.
            return -(mBy - mAy) / mLength;
        }

        double ny()
        {
            return (mBx - mAx) / mLength;
        }
    }

    /**
     * Segment counts from the constructor; 0 defers to the file's CSEG and DSEG when
     * nmmtl_qsp_calculate runs.
     */
    private final int mCseg;
    private final int mDseg;
    private XsctnIO.Xsctn mXsctn;

    private final List<Conductor> mConductors = new ArrayList<Conductor>();
    private final List<Dielectric> mDielectrics = new ArrayList<Dielectric>();
    /**
     * Set by buildGeometry when a second ground plane appears; influence adds the top-plane image
     * and the numerical term only when this is positive.
     */
    private double mTop = 0;        // height of the top ground, 0 without one
    /**
     * Set to 1e-9 times the structure size in buildSegments, before distinct, grade callers and
     * the segment filters use it.
     */
    private double mTolerance;

    /**
     * Indices into mConductors of the non-ground conductors, in instance order; every public index
     * argument counts in this order.
     */
    private int[] mSignals = new int[0];
    private String[] mSignalNames = new String[0];
    /**
     * Rows and columns follow mSignals; nmmtl_qsp_calculate fills both matrices.
     */
    private double[][] mC;          // electrostatic induction matrix, F/m
    private double[][] mL;          // inductance matrix, H/m
    /**
     * Filled by nmmtl_dc_resistance; the two crosstalk arrays that follow are filled by
     * nmmtl_xtk_calculate and indexed [active][passive].
     */
    private double[] mRdc;
    private double[][] mFxt;
    private double[][] mBxt;

    /**
     * @param cseg segments of each conductor, 0 takes CSEG from the file
     * @param dseg segments of each dielectric interface, 0 takes DSEG from the file
     */
    public Jnmmtl(int cseg, int dseg)
    {
        mCseg = cseg;
        mDseg = dseg;
    }

    /**
     * Must run before nmmtl_qsp_calculate and nmmtl_xtk_calculate, which read the parsed
     * cross-section from mXsctn.
     */
    public void nmmtl_parse_xsctn(InputStream inputStream) throws Exception
    {
        mXsctn = XsctnIO.parse(inputStream);
    }

    //------------------------------------------------------------------------------------------------------------------
    // geometry
    //------------------------------------------------------------------------------------------------------------------

    private static double min(double[] values)
    {
        // Starts from the largest double, so an empty array returns Double.MAX_VALUE; max below
        // mirrors this with -Double.MAX_VALUE.
        double m = Double.MAX_VALUE;
        for (double v : values) m = Math.min(m, v);
        return m;
    }

    private static double max(double[] values)
    {
        double m = -Double.MAX_VALUE;
        for (double v : values) m = Math.max(m, v);
        return m;
    }

    /**
     * Stores the vertex arrays as passed; contains, area and the segment normals rely on their
     * counterclockwise order, which the rectangle and trapezoid callers give as bottom-left,
     * bottom-right, top-right, top-left.
     */
    private void addPolygon(String name, boolean isGround, double conductivity, double[] x, double[] y)
    {
        Conductor c = new Conductor();
        c.mName = name;
        c.mIsGround = isGround;
        c.mConductivity = conductivity;
        c.mX = x;
        c.mY = y;
        mConductors.add(c);
    }

    /** lay out the elements in file order: layers stack up from the top of the bottom ground at y = 0 */
    private void buildGeometry()
    {
        // Cleared so that repeated calls of nmmtl_qsp_calculate start from an empty layout.
        mConductors.clear();
        mDielectrics.clear();
        mTop = 0;
        // Running top of the dielectric stack; only layers advance it, while blocks and conductors
        // are placed relative to it by their y offsets.
        double y = 0;
        int ground_planes = 0;
        for (GeometryElement element : mXsctn.mElements)
        {
            if (element instanceof GroundPlane)
            {
                // The first ground plane only counts; a second one fixes the top ground at the
                // current stack height and ends the loop, so later elements are ignored.
                if (ground_planes++ > 0)
                {
                    mTop = y;
                    break;
                }
            }
            else if (element instanceof DielectricLayer)
            {
                DielectricLayer layer = (DielectricLayer)element;
                double t = layer.getThickness() * UM;
                mDielectrics.add(new Dielectric(-Double.MAX_VALUE, y, Double.MAX_VALUE, y + t, layer.getPermittivity()));
                y += t;
            }
            else if (element instanceof DielectricBlock)
            {
                DielectricBlock block = (DielectricBlock)element;
                // Block offsets are in microns, x from the origin and y above the current stack
                // top.
                double x0 = block.getOffsetX() * UM;
                double y0 = y + block.getOffsetY() * UM;
                mDielectrics.add(new Dielectric(x0, y0, x0 + block.getWidth() * UM, y0 + block.getHeight() * UM, block.getPermittivity()));
            }
            else if (element instanceof RectangleConductors)
            {
                RectangleConductors r = (RectangleConductors)element;
                double w = r.getWidth() * UM;
                double h = r.getHeight() * UM;
                double y0 = y + r.getOffsetY() * UM;
                for (int k = 0; k < r.getNumber(); k++)
                {
                    // Instance k sits k pitches to the right of the first one, all at the same
                    // height.
                    double x0 = (r.getOffsetX() + k * r.getPitch()) * UM;
                    addPolygon(instanceName(r.getName(), k, r.getNumber()), r.isGround(), r.getConductivity(),
                            new double[] {x0, x0 + w, x0 + w, x0}, new double[] {y0, y0, y0 + h, y0 + h});
                }
            }
            else if (element instanceof TrapezoidConductors)
            {
                TrapezoidConductors t = (TrapezoidConductors)element;
                double top = t.getTopWidth() * UM;
                double bottom = t.getBottomWidth() * UM;
                double h = t.getHeight() * UM;
                double y0 = y + t.getOffsetY() * UM;
                // centred on each other, the wider one starts at the offset
                double bottom_shift = Math.max(0, 0.5 * (top - bottom));
                double top_shift = Math.max(0, 0.5 * (bottom - top));
                for (int k = 0; k < t.getNumber(); k++)
                {
                    double x0 = (t.getOffsetX() + k * t.getPitch()) * UM;
                    addPolygon(instanceName(t.getName(), k, t.getNumber()), t.isGround(), t.getConductivity(),
                            new double[] {x0 + bottom_shift, x0 + bottom_shift + bottom, x0 + top_shift + top, x0 + top_shift},
                            new double[] {y0, y0, y0 + h, y0 + h});
                }
            }
            else if (element instanceof CircularConductors)
            {
                CircularConductors c = (CircularConductors)element;
                double r = 0.5 * c.getDiameter() * UM;
                for (int k = 0; k < c.getNumber(); k++)
                {
                    Conductor circle = new Conductor();
                    circle.mName = instanceName(c.getName(), k, c.getNumber());
                    circle.mIsGround = c.isGround();
                    circle.mConductivity = c.getConductivity();
                    // The offsets locate the lower-left corner of the circle's bounding square, so
                    // the centre is one radius further in both axes.
                    circle.mCx = (c.getOffsetX() + k * c.getPitch()) * UM + r;
                    circle.mCy = y + c.getOffsetY() * UM + r;
                    circle.mR = r;
                    mConductors.add(circle);
                }
            }
        }
    }

    private static String instanceName(String name, int index, int number)
    {
        // Three instances named S become S#0, S#1 and S#2; a single instance keeps the bare name.
        return number > 1 ? name + "#" + index : name;
    }

    /** relative permittivity at a point outside the conductors: the last block holding it, else its layer, else air */
    private double erAt(double x, double y)
    {
        // Air is the default when no layer or block holds the point.
        double er = 1;
        boolean is_in_block = false;
        for (Dielectric d : mDielectrics)
        {
            boolean is_block = d.mX0 > -Double.MAX_VALUE;
            // Once a block has matched, a later layer can't override it, while any later block
            // can; with a layer of 4 and then a block of 3 holding the point, the result is 3.
            if (d.contains(x, y) && (is_block || !is_in_block))
            {
                er = d.mEr;
                is_in_block = is_block;
            }
        }
        return er;
    }

    private boolean isInConductor(double x, double y)
    {
        // Uses the strict contains, so points on a conductor outline are not reported as inside.
        for (Conductor c : mConductors)
        {
            if (c.contains(x, y)) return true;
        }
        return false;
    }

    /** sorted values with the ones closer than the tolerance merged */
    private double[] distinct(List<Double> values)
    {
        double[] v = new double[values.size()];
        for (int i = 0; i < v.length; i++) v[i] = values.get(i);
        Arrays.sort(v);
        int n = 0;
        for (int i = 0; i < v.length; i++)
        {
            // Each value is compared with the last one kept, not its sorted neighbour; with
            // tolerance 1e-3, {1.0, 1.0005, 1.002} gives {1.0, 1.002}.
            if (n == 0 || v[i] - v[n - 1] > mTolerance) v[n++] = v[i];
        }
        return Arrays.copyOf(v, n);
    }

    /** points that split [a, b] into n pieces, geometrically graded away from the fine ends */
    private static double[] grade(double a, double b, int n, double first, boolean isFineA, boolean isFineB)
    {
        double[] p = new double[n + 1];
        if (isFineA && isFineB)
        {
            // Fine at both ends: each half is graded from its outer end toward the middle, and the
            // shared midpoint is copied once.
            int half = n / 2;
            double[] left = grade(a, 0.5 * (a + b), half, first, true, false);
            double[] right = grade(0.5 * (a + b), b, n - half, first, false, true);
            System.arraycopy(left, 0, p, 0, half + 1);
            System.arraycopy(right, 1, p, half + 1, n - half);
            return p;
        }
        double length = b - a;
        double q = 1;
        // Grading is used only when n uniform steps of size first would fall short of the length;
        // otherwise, or when neither end is fine, q stays 1 and the spacing is uniform.
        if (first * n < length && (isFineA || isFineB))
        {
            // solve first * (q^n - 1) / (q - 1) = length for the growth ratio q
            double lo = 1, hi = 2;
            while (first * (Math.pow(hi, n) - 1) / (hi - 1) < length) hi *= 2;
            // Bisection between 1 and the doubled upper bound; example first 1, n 2, length 3
            // solves 1 + q = 3 to q = 2, and the first point lands at a + 1/3 of the length, one
            // step of first.
            for (int i = 0; i < 100; i++)
            {
                q = 0.5 * (lo + hi);
                if (first * (Math.pow(q, n) - 1) / (q - 1) < length) lo = q; else hi = q;
            }
        }
        // Fine at b alone: the index is reversed and points are measured back from b, so k = 0
        // still gives a.
        boolean is_mirrored = isFineB && !isFineA;
        for (int k = 0; k <= n; k++)
        {
            // fine at b alone: the spacing mirrored
            int i = is_mirrored ? n - k : k;
            double f = (q == 1) ? (double)i / n : (Math.pow(q, i) - 1) / (Math.pow(q, n) - 1);
            p[k] = is_mirrored ? b - f * length : a + f * length;
        }
        // End points are set exactly so that neighbouring pieces meet without rounding gaps.
        p[0] = a;
        p[n] = b;
        return p;
    }

    /**
     * Appends the segments of one conductor to the list, each carrying the relative permittivity
     * just outside it in mCoefficient.
     */
    private void addConductorSegments(List<Segment> segments, int conductor, int cseg, double[] horizontal)
    {
        Conductor c = mConductors.get(conductor);
        List<double[]> pieces = new ArrayList<double[]>();
        if (c.mX == null)
        {
            // A circle gets at least 8 equal chords, in increasing angle and so counterclockwise.
            int n = Math.max(cseg, 8);
            for (int k = 0; k < n; k++)
            {
                double a0 = 2 * Math.PI * k / n;
                double a1 = 2 * Math.PI * (k + 1) / n;
                pieces.add(new double[] {c.mCx + c.mR * Math.cos(a0), c.mCy + c.mR * Math.sin(a0),
                        c.mCx + c.mR * Math.cos(a1), c.mCy + c.mR * Math.sin(a1)});
            }
        }
        else
        {
            double perimeter = 0;
            for (int i = 0; i < c.mX.length; i++)
            {
                int j = (i + 1) % c.mX.length;
                perimeter += Math.hypot(c.mX[j] - c.mX[i], c.mY[j] - c.mY[i]);
            }
            for (int i = 0; i < c.mX.length; i++)
            {
                int j = (i + 1) % c.mX.length;
                double len = Math.hypot(c.mX[j] - c.mX[i], c.mY[j] - c.mY[i]);
                // Edges no longer than the tolerance, such as the top of a trapezoid of zero top
                // width, are skipped.
                if (len <= mTolerance) continue;
                // finer toward the corners
                int n = Math.max(2, (int)Math.round(cseg * len / perimeter));
                for (int k = 0; k < n; k++)
                {
                    // Cosine spacing; for n = 4 the fractions are 0, 0.146, 0.5, 0.854 and 1,
                    // crowding the pieces toward the corners.
                    double f0 = 0.5 * (1 - Math.cos(Math.PI * k / n));
                    double f1 = 0.5 * (1 - Math.cos(Math.PI * (k + 1) / n));
                    pieces.add(new double[] {c.mX[i] + f0 * (c.mX[j] - c.mX[i]), c.mY[i] + f0 * (c.mY[j] - c.mY[i]),
                            c.mX[i] + f1 * (c.mX[j] - c.mX[i]), c.mY[i] + f1 * (c.mY[j] - c.mY[i])});
                }
            }
        }
        for (double[] p : pieces)
        {
            // split where an interface line crosses, so that each piece sees one dielectric
            double t0 = 0;
            List<Double> cuts = new ArrayList<Double>();
            for (double y : horizontal)
            {
                // Only strict crossings count, so a piece that merely ends on an interface line is
                // not cut there.
                if ((y - p[1]) * (y - p[3]) < 0)
                {
                    double t = (y - p[1]) / (p[3] - p[1]);
                    // Cuts within the tolerance of either end are dropped to avoid slivers.
                    if (t * Math.hypot(p[2] - p[0], p[3] - p[1]) > mTolerance
                    &&  (1 - t) * Math.hypot(p[2] - p[0], p[3] - p[1]) > mTolerance) cuts.add(t);
                }
            }
            // The final cut at 1 closes the last part; the list is sorted so the parts are built
            // in order from t0 = 0.
            cuts.add(1.0);
            cuts.sort(null);
            for (double t1 : cuts)
            {
                Segment s = new Segment(p[0] + t0 * (p[2] - p[0]), p[1] + t0 * (p[3] - p[1]),
                        p[0] + t1 * (p[2] - p[0]), p[1] + t1 * (p[3] - p[1]), conductor);
                t0 = t1;
                // charge on a ground plane is the plane's own
                if (s.mAy <= mTolerance && s.mBy <= mTolerance) continue;
                if (mTop > 0 && s.mAy >= mTop - mTolerance && s.mBy >= mTop - mTolerance) continue;
                // counterclockwise perimeter: the outside is on the right
                double d = 100 * mTolerance;
                // Sampled 100 tolerances to the right of the segment, outside the conductor,
                // because the normal points inward.
                s.mCoefficient = erAt(s.mMx - d * s.nx(), s.mMy - d * s.ny());
                segments.add(s);
            }
        }
    }

    /** interface segments on the line y = fixed (horizontal) or x = fixed, split at the given breakpoints */
    private void addInterfaceSegments(List<Segment> segments, boolean isHorizontal, double fixed,
                                      double[] breaks, double outer0, double outer1, int dseg, double first)
    {
        List<double[]> pieces = new ArrayList<double[]>();
        double d = 100 * mTolerance;
        for (int i = 0; i + 1 < breaks.length; i++)
        {
            double a = breaks[i], b = breaks[i + 1], m = 0.5 * (a + b);
            double mx = isHorizontal ? m : fixed;
            double my = isHorizontal ? fixed : m;
            // normal: up on a horizontal line, left on a vertical one (left of the direction of growth)
            double nx = isHorizontal ? 0 : -1;
            double ny = isHorizontal ? 1 : 0;
            // Pieces inside a conductor or touching one on either side are skipped, as are pieces
            // with the same permittivity on both sides.
            if (isInConductor(mx, my) || isInConductor(mx + d * nx, my + d * ny) || isInConductor(mx - d * nx, my - d * ny))
                continue;
            double er_plus = erAt(mx + d * nx, my + d * ny);
            double er_minus = erAt(mx - d * nx, my - d * ny);
            if (er_plus == er_minus) continue;
            // Coefficient (e+ + e-) / (2 (e+ - e-)) with e+ above or left; air 1 over a layer of 4
            // gives 5 / -6, about -0.833.
            pieces.add(new double[] {a, b, (er_plus + er_minus) / (2 * (er_plus - er_minus))});
        }
        if (pieces.isEmpty()) return;
        // The line's segment budget is shared evenly over the kept pieces; dseg 100 over 3 pieces
        // gives 33 each, and over 40 pieces the floor gives 4.
        int n = Math.max(MIN_DSEG, dseg / pieces.size());
        for (double[] piece : pieces)
        {
            // A piece end is graded fine unless it is the truncation end of the line; vertical
            // lines pass NaN, which equals nothing, so both their ends are fine.
            double[] p = grade(piece[0], piece[1], n, first, piece[0] != outer0, piece[1] != outer1);
            for (int k = 0; k < n; k++)
            {
                Segment s = isHorizontal
                        ? new Segment(p[k], fixed, p[k + 1], fixed, -1)
                        : new Segment(fixed, p[k], fixed, p[k + 1], -1);
                s.mCoefficient = piece[2];
                segments.add(s);
            }
        }
    }

    /**
     * Builds every segment: conductor perimeters first, then horizontal interfaces, then vertical
     * block sides.
     */
    private List<Segment> buildSegments(int cseg, int dseg)
    {
        // structure extent
        double x_min = Double.MAX_VALUE, x_max = -Double.MAX_VALUE, y_max = 0;
        List<Double> horizontal_lines = new ArrayList<Double>();
        List<Double> vertical_lines = new ArrayList<Double>();
        for (Conductor c : mConductors)
        {
            double[] b = c.bounds();
            x_min = Math.min(x_min, b[0]);
            x_max = Math.max(x_max, b[1]);
            y_max = Math.max(y_max, b[3]);
        }
        for (Dielectric d : mDielectrics)
        {
            horizontal_lines.add(d.mY0);
            horizontal_lines.add(d.mY1);
            y_max = Math.max(y_max, d.mY1);
            if (d.mX0 > -Double.MAX_VALUE)
            {
                x_min = Math.min(x_min, d.mX0);
                x_max = Math.max(x_max, d.mX1);
                vertical_lines.add(d.mX0);
                vertical_lines.add(d.mX1);
            }
        }
        // With a top ground, the structure height is the plate spacing.
        if (mTop > 0) y_max = mTop;
        double size = Math.max(x_max - x_min, y_max);
        // Example: a structure 100 microns across gives size 1e-4 m and a tolerance of 1e-13 m.
        mTolerance = 1e-9 * size;
        double[] lines_y = distinct(horizontal_lines);
        List<Double> inner_y = new ArrayList<Double>();
        for (double y : lines_y)
        {
            // Lines on the ground planes are removed, since a plane there already fixes the
            // potential.
            if (y > mTolerance && (mTop == 0 || y < mTop - mTolerance)) inner_y.add(y);
        }
        lines_y = distinct(inner_y);
        double[] lines_x = distinct(vertical_lines);

        List<Segment> segments = new ArrayList<Segment>();
        for (int i = 0; i < mConductors.size(); i++)
        {
            addConductorSegments(segments, i, cseg, lines_y);
        }
        // The shortest conductor segment becomes the first step of interface grading near
        // breakpoints; it must be taken before interfaces are added, and with no conductor
        // segments it stays huge, leaving the spacing uniform.
        double first = Double.MAX_VALUE;
        for (Segment s : segments) first = Math.min(first, s.mLength);

        // horizontal interfaces, truncated on both sides
        double left = x_min - TRUNCATION * size;
        double right = x_max + TRUNCATION * size;
        for (double y : lines_y)
        {
            addInterfaceSegments(segments, true, y, breaks(true, y, left, right, lines_x), left, right, dseg, first);
        }
        // vertical interfaces: block sides
        for (double x : lines_x)
        {
            // Vertical lines run from the bottom ground up to the structure height.
            addInterfaceSegments(segments, false, x, breaks(false, x, 0, y_max, lines_y), Double.NaN, Double.NaN, dseg, first);
        }
        return segments;
    }

    /** breakpoints of the line y = value (horizontal) or x = value from start to end */
    private double[] breaks(boolean isHorizontal, double value, double start, double end, double[] crossingLines)
    {
        List<Double> breaks = new ArrayList<Double>();
        breaks.add(start);
        breaks.add(end);
        for (double v : crossingLines) breaks.add(v);
        for (Conductor c : mConductors)
        {
            double[] b = c.bounds();
            breaks.add(b[isHorizontal ? 0 : 2]);
            breaks.add(b[isHorizontal ? 1 : 3]);
            addCrossings(breaks, c, isHorizontal, value);
        }
        return distinct(breaks);
    }

    /** where the conductor's outline crosses the line y = value (horizontal) or x = value */
    private static void addCrossings(List<Double> breaks, Conductor c, boolean isHorizontal, double value)
    {
        if (c.mX == null)
        {
            // A circle crosses the line when its centre is within one radius of it; radius 5 at
            // distance 3 gives a half chord of 4.
            double d = isHorizontal ? value - c.mCy : value - c.mCx;
            if (Math.abs(d) < c.mR)
            {
                double half = Math.sqrt(c.mR * c.mR - d * d);
                double centre = isHorizontal ? c.mCx : c.mCy;
                breaks.add(centre - half);
                breaks.add(centre + half);
            }
            return;
        }
        double[] along = isHorizontal ? c.mX : c.mY;
        double[] across = isHorizontal ? c.mY : c.mX;
        for (int i = 0; i < along.length; i++)
        {
            int j = (i + 1) % along.length;
            // Edges parallel to the line are skipped; a vertex on the line is added by both of its
            // edges, and distinct later merges the duplicates.
            if (across[i] != across[j] && (value - across[i]) * (value - across[j]) <= 0)
            {
                breaks.add(along[i] + (value - across[i]) / (across[j] - across[i]) * (along[j] - along[i]));
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Green's function
    //------------------------------------------------------------------------------------------------------------------

    private static double halfWLog(double w, double v)
    {
        // 0.5 w ln(w^2 + v^2), taken as 0 at w = 0, its limit, which avoids 0 times infinite log
        // when P lies on an end point.
        return (w == 0) ? 0 : 0.5 * w * Math.log(w * w + v * v);
    }

    /**
     * Integral over Q on the segment from A to B of ln|P - Q|, or when isField of the (nx, ny) component
     * of (P - Q) / |P - Q|^2, its principal value on the segment.
     */
    private static double integral(double ax, double ay, double bx, double by, double px, double py,
                                   boolean isField, double nx, double ny)
    {
        // Local frame: u is P's distance along the segment from A, v its signed distance from the
        // segment's line, and w = u - len its distance along from B.
        double len = Math.hypot(bx - ax, by - ay);
        double tx = (bx - ax) / len, ty = (by - ay) / len;
        double u = (px - ax) * tx + (py - ay) * ty;
        double v = (py - ay) * tx - (px - ax) * ty;
        // P within 1e-9 lengths of the line is treated as on it, so the subtended angle becomes 0.
        if (Math.abs(v) < 1e-9 * len) v = 0;
        double w = u - len;
        // Angle that the segment subtends at P; it carries the normal part of the field and the v
        // term of the log integral.
        double angle = (v == 0) ? 0 : Math.atan(u / v) - Math.atan(w / v);
        if (isField)
        {
            // Natural log of |PA| / |PB|, the part along the segment; at a segment's own midpoint
            // u = len / 2 and w = -len / 2, so both parts are 0 and the self term of a field row
            // comes only from the coefficient added in capacitance.
            double along = 0.5 * Math.log((u * u + v * v) / (w * w + v * v));
            return along * (tx * nx + ty * ny) + angle * (tx * ny - ty * nx);
        }
        // Closed form of the integral of ln|P - Q| along the segment.
        return halfWLog(u, v) - halfWLog(w, v) - len + v * angle;
    }

    /**
     * Potential at P (field component along n when isField) of a unit charge density sigma / e0 on the segment,
     * with the ground planes' images.
     */
    private double influence(Segment s, double px, double py, boolean isField, double nx, double ny)
    {
        // h = 0 means no top ground; then only the segment and its mirror in y = 0 are used.
        double h = mTop;
        double sign = isField ? -1 : 1;
        // the charge, its image in the bottom ground and, with a top ground, its image in that one
        double result = integral(s.mAx, s.mAy, s.mBx, s.mBy, px, py, isField, nx, ny)
                - integral(s.mAx, -s.mAy, s.mBx, -s.mBy, px, py, isField, nx, ny);
        if (h > 0)
        {
            result -= integral(s.mAx, 2 * h - s.mAy, s.mBx, 2 * h - s.mBy, px, py, isField, nx, ny);
        }
        // Potential of a line charge is -ln r / (2 pi) per unit sigma / e0 and its field is +grad
        // ln r / (2 pi), hence the factor -sign.
        result *= -sign / (2 * Math.PI);
        if (h <= 0)
        {
            return result;
        }
        // the rest of the parallel-plate function numerically
        int panels = (int)Math.min(64, Math.ceil(2 * s.mLength / h));
        double k = Math.PI / (2 * h);
        double rest = 0;
        for (int p = 0; p < panels; p++)
        {
            for (int g = 0; g < GAUSS_X.length; g++)
            {
                // Maps Gauss node g into panel p as a fraction of the segment; each value is
                // weighted by half a panel's length.
                double f = (p + 0.5 + 0.5 * GAUSS_X[g]) / panels;
                double qx = s.mAx + f * (s.mBx - s.mAx);
                double qy = s.mAy + f * (s.mBy - s.mAy);
                double dx = px - qx;
                double r2 = dx * dx + (py - qy) * (py - qy);
                double r02 = dx * dx + (py + qy) * (py + qy);
                double rh2 = dx * dx + (py + qy - 2 * h) * (py + qy - 2 * h);
                double a = k * dx;
                double value;
                if (isField)
                {
                    // gradient along n of ln(A/B) + ln r^2 - ln r0^2 - ln rh^2
                    value = 2 * (dx * nx + (py - qy) * ny) / r2 - 2 * (dx * nx + (py + qy) * ny) / r02
                            - 2 * (dx * nx + (py + qy - 2 * h) * ny) / rh2;
                    // Beyond |a| = 40, sinh(a)^2 in the denominators is so large that the added
                    // terms, whose sine numerators are at most 1, contribute nothing measurable,
                    // so they are skipped.
                    if (Math.abs(a) < 40)
                    {
                        double sh = Math.sinh(a);
                        double sm = Math.sin(k * (py - qy));
                        double b = sh * sh + sm * sm;
                        double aa = b + Math.sin(2 * k * py) * Math.sin(2 * k * qy);
                        double ddx = k * Math.sinh(2 * a);
                        value += ddx * nx * (1 / aa - 1 / b)
                                + k * ny * (Math.sin(2 * k * (py + qy)) / aa - Math.sin(2 * k * (py - qy)) / b);
                    }
                }
                else
                {
                    value = Math.log(r2) - Math.log(r02) - Math.log(rh2);
                    if (Math.abs(a) < 40)
                    {
                        double sh = Math.sinh(a);
                        double sm = Math.sin(k * (py - qy));
                        double b = sh * sh + sm * sm;
                        value += Math.log1p(Math.sin(2 * k * py) * Math.sin(2 * k * qy) / b);
                    }
                }
                rest += GAUSS_W[g] * 0.5 * s.mLength / panels * value;
            }
        }
        // ln r^2 is 2 ln r, so dividing by 4 pi matches the 2 pi scale of the closed-form part;
        // sign again flips it for the field.
        return result + sign * rest / (4 * Math.PI);
    }

    //------------------------------------------------------------------------------------------------------------------
    // linear algebra
    //------------------------------------------------------------------------------------------------------------------

    /** LU factorisation in place with partial pivoting; false when singular */
    private static boolean factor(double[][] a, int[] pivot)
    {
        int n = a.length;
        for (int k = 0; k < n; k++)
        {
            int p = k;
            for (int i = k + 1; i < n; i++)
            {
                if (Math.abs(a[i][k]) > Math.abs(a[p][k])) p = i;
            }
            // Rejects a pivot that is zero, NaN (the negated comparison fails for NaN) or
            // infinite.
            if (!(Math.abs(a[p][k]) > 0) || Double.isInfinite(a[p][k])) return false;
            double[] row = a[p];
            a[p] = a[k];
            a[k] = row;
            pivot[k] = p;
            double[] ak = a[k];
            for (int i = k + 1; i < n; i++)
            {
                double[] ai = a[i];
                double f = ai[k] / ak[k];
                ai[k] = f;
                if (f == 0) continue;
                for (int j = k + 1; j < n; j++) ai[j] -= f * ak[j];
            }
        }
        return true;
    }

    /**
     * Replays the row swaps in factor order, then forward-substitutes with the unit lower factor
     * and back-substitutes with the upper one, overwriting b with the solution.
     */
    private static void solve(double[][] lu, int[] pivot, double[] b)
    {
        int n = lu.length;
        for (int k = 0; k < n; k++)
        {
            double t = b[pivot[k]];
            b[pivot[k]] = b[k];
            b[k] = t;
        }
        for (int i = 0; i < n; i++)
        {
            double sum = b[i];
            for (int j = 0; j < i; j++) sum -= lu[i][j] * b[j];
            b[i] = sum;
        }
        for (int i = n - 1; i >= 0; i--)
        {
            double sum = b[i];
            for (int j = i + 1; j < n; j++) sum -= lu[i][j] * b[j];
            b[i] = sum / lu[i][i];
        }
    }

    /** induction matrix of the signals (F/m) from the given segments; null when it can't be solved */
    private double[][] capacitance(List<Segment> segments, boolean isVacuum)
    {
        int n = segments.size();
        double scale = 0;
        // Potential entries grow with segment length; dividing them and the right side by the
        // longest segment keeps them near the size of the dimensionless field rows without
        // changing the solution.
        for (Segment s : segments) scale = Math.max(scale, s.mLength);
        double[][] a = new double[n][n];
        for (int i = 0; i < n; i++)
        {
            Segment si = segments.get(i);
            boolean is_conductor = si.mConductor >= 0;
            double nx = si.nx(), ny = si.ny();
            for (int j = 0; j < n; j++)
            {
                a[i][j] = is_conductor
                        ? influence(segments.get(j), si.mMx, si.mMy, false, 0, 0) / scale
                        : influence(segments.get(j), si.mMx, si.mMy, true, nx, ny);
            }
            if (!is_conductor) a[i][i] += si.mCoefficient;
        }
        int[] pivot = new int[n];
        if (!factor(a, pivot)) return null;
        int signals = mSignals.length;
        double[][] c = new double[signals][signals];
        // Column j: signal j at unit potential, every other conductor including grounds at 0, and
        // interface rows with right side 0.
        for (int j = 0; j < signals; j++)
        {
            double[] b = new double[n];
            for (int i = 0; i < n; i++)
            {
                if (segments.get(i).mConductor == mSignals[j]) b[i] = 1 / scale;
            }
            solve(a, pivot, b);
            for (int i = 0; i < signals; i++)
            {
                double q = 0;
                for (int k = 0; k < n; k++)
                {
                    Segment s = segments.get(k);
                    // Free charge on a conductor is the total charge density times the
                    // permittivity outside, so each segment's density times its length is weighted
                    // by its mCoefficient, or by 1 in vacuum.
                    if (s.mConductor == mSignals[i]) q += (isVacuum ? 1 : s.mCoefficient) * b[k] * s.mLength;
                }
                c[i][j] = EPSILON0 * q;
            }
        }
        return c;
    }

    private static double[][] invert(double[][] m)
    {
        int n = m.length;
        double[][] a = new double[n][];
        // Rows are copied because factor works in place and the caller's matrix must stay intact.
        for (int i = 0; i < n; i++) a[i] = m[i].clone();
        int[] pivot = new int[n];
        if (!factor(a, pivot)) return null;
        double[][] inverse = new double[n][n];
        for (int j = 0; j < n; j++)
        {
            double[] b = new double[n];
            b[j] = 1;
            solve(a, pivot, b);
            for (int i = 0; i < n; i++) inverse[i][j] = b[i];
        }
        return inverse;
    }

    //------------------------------------------------------------------------------------------------------------------
    // API
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Quasi-static solution: electrostatic induction and inductance matrices of the signal conductors.
     *
     * @param out where the matrices are written, may be null
     * @param callback progress reports
     * @return false when there is no signal conductor or the system can't be solved
     */
    public boolean nmmtl_qsp_calculate(PrintStream out, IResultCallback callback)
    {
        // Signals are recollected on every call, so indices stay valid only until the next call.
        buildGeometry();
        List<Integer> signals = new ArrayList<Integer>();
        for (int i = 0; i < mConductors.size(); i++)
        {
            if (!mConductors.get(i).mIsGround) signals.add(i);
        }
        mSignals = new int[signals.size()];
        mSignalNames = new String[signals.size()];
        for (int i = 0; i < mSignals.length; i++)
        {
            mSignals[i] = signals.get(i);
            mSignalNames[i] = mConductors.get(mSignals[i]).mName;
        }
        // The signal list is already updated when this returns false.
        if (mSignals.length == 0) return false;

        int cseg = (mCseg > 0) ? mCseg : mXsctn.CSEG;
        int dseg = (mDseg > 0) ? mDseg : mXsctn.DSEG;
        callback.progress("Building the boundary elements...");
        List<Segment> segments = buildSegments(cseg, dseg);
        List<Segment> conductor_segments = new ArrayList<Segment>();
        for (Segment s : segments)
        {
            if (s.mConductor >= 0) conductor_segments.add(s);
        }
        callback.progress(String.format("Solving for %d segments...", segments.size()));
        mC = capacitance(segments, false);
        // The vacuum run uses conductor segments only, since without dielectrics no interface has
        // a jump.
        double[][] c0 = capacitance(conductor_segments, true);
        if (mC == null || c0 == null) return false;
        double[][] inverse = invert(c0);
        if (inverse == null) return false;
        mL = new double[mSignals.length][mSignals.length];
        for (int i = 0; i < mSignals.length; i++)
        {
            for (int j = 0; j < mSignals.length; j++)
            {
                // L = mu0 e0 times the inverse of the vacuum induction matrix.
                mL[i][j] = MU0 * EPSILON0 * inverse[i][j];
                if (!Double.isFinite(mL[i][j]) || !Double.isFinite(mC[i][j])) return false;
            }
            // Non-finite entries or non-positive diagonals are reported as a failed solution.
            if (mL[i][i] <= 0 || mC[i][i] <= 0) return false;
        }
        if (out != null)
        {
            out.println("Electrostatic induction matrix (F/m):");
            print(out, mC);
            out.println("Inductance matrix (H/m):");
            print(out, mL);
        }
        return true;
    }

    private static void print(PrintStream out, double[][] m)
    {
        for (double[] row : m)
        {
            StringBuilder sb = new StringBuilder();
            for (double v : row) sb.append(String.format(" %15.7e", v));
            out.println(sb);
        }
    }

    public int getSignalCount()
    {
        return mSignals.length;
    }

    public String getSignalName(int index)
    {
        return mSignalNames[index];
    }

    /**
     * sqrt(L / C): L = 250e-9 H/m and C = 100e-12 F/m give 50 ohms.
     */
    public double getImpedance(int index)
    {
        return Math.sqrt(mL[index][index] / mC[index][index]);
    }

    public double getPropagationVelocity(int index)
    {
        // With the same values, LC = 2.5e-17 and the velocity is 2e8 m/s.
        return 1 / Math.sqrt(mL[index][index] * mC[index][index]);
    }

    public double getEffectiveDielectricConstant(int index)
    {
        // (2.998e8 / 2e8)^2 gives an effective constant of about 2.25.
        double ratio = C0 / getPropagationVelocity(index);
        return ratio * ratio;
    }

    public double getImpedanceOdd()
    {
        // Odd mode from the entries of the first two signals; any other signal count returns 0, as
        // do the three methods below.
        return (mSignals.length == 2) ? Math.sqrt((mL[0][0] - mL[0][1]) / (mC[0][0] - mC[0][1])) : 0;
    }

    public double getImpedanceEven()
    {
        return (mSignals.length == 2) ? Math.sqrt((mL[0][0] + mL[0][1]) / (mC[0][0] + mC[0][1])) : 0;
    }

    public double getPropagationVelocityOdd()
    {
        return (mSignals.length == 2) ? 1 / Math.sqrt((mL[0][0] - mL[0][1]) * (mC[0][0] - mC[0][1])) : 0;
    }

    public double getPropagationVelocityEven()
    {
        return (mSignals.length == 2) ? 1 / Math.sqrt((mL[0][0] + mL[0][1]) * (mC[0][0] + mC[0][1])) : 0;
    }

    /** DC resistance of each signal conductor, ohms per metre */
    public void nmmtl_dc_resistance()
    {
        mRdc = new double[mSignals.length];
        for (int i = 0; i < mSignals.length; i++)
        {
            Conductor c = mConductors.get(mSignals[i]);
            mRdc[i] = 1 / (c.mConductivity * c.area());
        }
    }

    public double getDCResistance(int index)
    {
        return mRdc[index];
    }

    /** near- and far-end crosstalk from each active signal onto each passive one */
    public void nmmtl_xtk_calculate()
    {
        int n = mSignals.length;
        double length = mXsctn.mCouplingLength_um * UM;
        double rise_time = mXsctn.mRiseTime_ps * 1e-12;
        mFxt = new double[n][n];
        mBxt = new double[n][n];
        for (int i = 0; i < n; i++)
        {
            double v = getPropagationVelocity(i);
            for (int j = 0; j < n; j++)
            {
                if (i == j) continue;
                mBxt[i][j] = 0.25 * (mL[i][j] / mL[i][i] - mC[i][j] / mC[i][i]);
                // Example: length 0.01 m, velocity 2e8 m/s and rise time 100 ps give a prefactor
                // of 0.01 / 0.04 = 0.25.
                mFxt[i][j] = -length / (2 * v * rise_time) * (mL[i][j] / mL[i][i] + mC[i][j] / mC[i][i]);
            }
        }
    }

    public double getFarEndCrosstalk(int active, int passive)
    {
        return mFxt[active][passive];
    }

    public double getNearEndCrosstalk(int active, int passive)
    {
        return mBxt[active][passive];
    }

    /**
     * Fills both the inductance and the induction ratios, from mL and mC as left by
     * nmmtl_qsp_calculate.
     */
    public AsymmetryRatio getMaxAsymmetryRatioForInductanceMatrix()
    {
        AsymmetryRatio ratio = new AsymmetryRatio();
        double[] l = asymmetry(mL);
        double[] c = asymmetry(mC);
        ratio.mMaxInductanceAsymmetryRatio = l[0];
        ratio.mAvgInductanceAsymmetryRatio = l[1];
        ratio.mMaxElectrostaticAsymmetryRatio = c[0];
        ratio.mAvgElectrostaticAsymmetryRatio = c[1];
        return ratio;
    }

    /** largest and mean of 100 |X_ij - X_ji| / (|X_ij + X_ji| / 2) over the pairs */
    private static double[] asymmetry(double[][] x)
    {
        double max = 0, sum = 0;
        int pairs = 0;
        for (int i = 0; i < x.length; i++)
        {
            for (int j = i + 1; j < x.length; j++)
            {
                // Entries 1.01 and 0.99 give 100 * 0.02 / 1.0 = 2 percent.
                double r = 100 * Math.abs(x[i][j] - x[j][i]) / (0.5 * Math.abs(x[i][j] + x[j][i]));
                max = Math.max(max, r);
                sum += r;
                pairs++;
            }
        }
        // A single signal has no pairs, so both results are 0.
        return new double[] {max, (pairs > 0) ? sum / pairs : 0};
    }
}
