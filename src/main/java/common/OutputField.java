package common;

public final class OutputField {
    public double mValue;

    /**
     * language specific id of text which is shown aside of the output field
     */
    public final String mNameId;

    /**
     * The value stays 0 until Parameters.setOutput writes to a field with this id.
     */
    public OutputField (final String nameId) {
        mValue = 0;
        mNameId = nameId;
    }
}
