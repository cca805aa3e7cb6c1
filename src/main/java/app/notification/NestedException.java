package app.notification;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NestedException extends Exception
{
    private ErrorDetail detail = null;
    private Throwable   cause  = null;

    public NestedException()
    {
        super();
    }

    public NestedException( String msg )
    {
        super( msg );
    }
    
    public NestedException(ErrorDetail detail){
        super();
        this.detail = detail;
    }
    
    public NestedException( Throwable cause )
    {
        super();

        this.cause = cause;
    }

    public NestedException( String msg, Throwable cause )
    {
        super( msg );

        this.cause = cause;
    }

    public Throwable getNestedCause()
    {
        return cause;
    }

    /**
     * Overridden to return a real message, even when
     * the message was not set explicitly.
     */
    @Override
    public String getMessage()
    {
        String message = super.getMessage();

        if( message == null && detail != null ){
            message = detail.toString();
        }

        return message;
    }

    /**
     * Overriden to descend the stack hierarchy on behalf
     * of the main printStackTrace method.
     */
    @Override
    public void printStackTrace()
    {
        printStackTrace( System.err );
    }

    /**
     * Overriden to descend the stack hierarchy on behalf
     * of the main printStackTrace method. Prints a
     * <CODE>PrintStream</CODE>.
     */
    @Override
    public void printStackTrace( PrintStream os )
    {
        super.printStackTrace( os );

        if( cause != null ){
            os.println( "Nested Exception: " );
            cause.printStackTrace( os );
        }
    }

    /**
     * Overriden to descend the stack hierarchy on behalf
     * of the main printStackTrace method. Prints
     * a <CODE>PrintWriter</CODE>.
     */
    @Override
    public void printStackTrace( PrintWriter wr )
    {
        super.printStackTrace( wr );

        if( cause != null ){
            wr.println( "Nested Exception: " );
            cause.printStackTrace( wr );
        }
    }

    /**
     * Overriden to descend the stack hierarchy on behalf
     * of the toString method.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        String message = super.getMessage();

        if( message != null ){
            sb.append( message );
            sb.append( ": " );
        }

        if( detail != null ){
            sb.append( detail );
        }

        if( cause != null ){
            sb.append( "\n  -- caused by: " );
            sb.append( cause );
        }

        return sb.toString();
    }

}
