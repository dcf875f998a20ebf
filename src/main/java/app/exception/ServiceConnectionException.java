package app.exception;

/** The backend could not be reached, or answered with a non-200 status. */
public class ServiceConnectionException extends RuntimeException {

	public ServiceConnectionException(String message) {
		super(message);
	}

	public ServiceConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
