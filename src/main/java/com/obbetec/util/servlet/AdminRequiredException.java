package com.obbetec.util.servlet;

/**
 * Thrown when a user attempts to access an admin-only service and is
 * not an admin.
 */
public class AdminRequiredException extends InternationalizedException {

    /**
     * Creates a new exception.
     */
    public AdminRequiredException() {
        super("error.admin-only", "This service requires administrative level access.");
    }
}
