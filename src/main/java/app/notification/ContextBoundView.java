/*
 * Adds only a constructor that passes a Context to ContextViewBase.
 */
package app.notification;

import android.content.Context;

class ContextBoundView extends ContextViewBase
{  
    public ContextBoundView( Context context )
    {
        super( context );
    }
}
