/*
 * Labelled numeric input value with a flag, in two kinds: dielectric fields, whose flag is fixed
 * to true, and size fields, whose flag is chosen by the caller.
 */
package common;

public abstract class InputField {
    //~ Instance fields --------------------------------------------------------

    public final boolean mIsCalculate;

    /**
     * language specific id of text which is shown aside of the input field
     */
    public final String mNameId;

    /**
     * input value
     */
    public double       mValue;

    //~ Constructors -----------------------------------------------------------

    private InputField(final String nameId, final double value, final boolean isCalculate) {
        // The constructor is private, so only nested classes of InputField can call it, and the
        // two nested subclasses are the only possible kinds.
        mNameId      = nameId;
        mValue       = value;
        mIsCalculate = isCalculate;
    }

    //~ Inner Classes ----------------------------------------------------------

    public final static class DielectricField extends InputField {
        //~ Constructors -------------------------------------------------------

        public DielectricField(final String nameId, final double value) {
            // Dielectric fields always pass true for the flag.
            super(nameId, value, true);
        }
    }


    public final static class SizeInputField extends InputField {
        //~ Constructors -------------------------------------------------------

        public SizeInputField(final String nameId, final double value, final boolean isCalculate) {
            super(nameId, value, isCalculate);
        }
    }
}
