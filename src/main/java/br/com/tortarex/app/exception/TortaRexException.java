/*
 * Defines an unchecked application exception whose message can be built from a MessageFormat
 * pattern and arguments, with or without a cause.
 */
package br.com.tortarex.app.exception;

import java.text.MessageFormat;

public class TortaRexException extends RuntimeException {
    private static final long serialVersionUID = 3422494428773141388L;
    /**
     * No constructor here assigns this field, so getParams returns null unless a subclass sets it.
     */
    protected Object[] params;

    public TortaRexException(String mensagem) {
        super(mensagem);
    }

    /**
     * The pattern uses MessageFormat placeholders: "{0} of {1}" with params {3, 5} gives the
     * message "3 of 5".
     */
    public TortaRexException(String mensagem, Object[] params) {
        super(MessageFormat.format(mensagem, params));
    }

    public TortaRexException(String mensagem, Throwable cause) {
        super(mensagem, cause);
    }

    public TortaRexException(String mensagem, Object[] params, Throwable cause) {
        super(MessageFormat.format(mensagem, params), cause);
    }

    /**
     * Leaves both message and cause unset, for use by subclasses.
     */
    protected TortaRexException() {
    }

    public TortaRexException(Throwable cause) {
        super(cause);
    }

    public Object[] getParams() {
        return this.params;
    }
}
