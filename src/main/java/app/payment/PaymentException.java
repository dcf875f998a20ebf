/*
 * Checked exception that carries a payment error message, with a new empty Exception set as its
 * cause.
 */
package app.payment;

public class PaymentException extends Exception {
    public PaymentException(String message) {
        super(message,new Exception());
    }
}
