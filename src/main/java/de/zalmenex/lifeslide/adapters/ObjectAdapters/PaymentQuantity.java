/*
 * Holds a payment method name, an integer count and a double quantity as one record. The
 * constructor stores them unchecked, and each has a getter and setter.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

public class PaymentQuantity {

    private String method;
    private int hearths;
    /**
     * Kept as a double, so fractional quantities are preserved.
     */
    private double quantity;

    public PaymentQuantity(String method, int hearths, double quantity) {
        this.method = method;
        this.hearths = hearths;
        this.quantity = quantity;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getHearths() {
        return hearths;
    }

    public void setHearths(int hearths) {
        this.hearths = hearths;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }
}
