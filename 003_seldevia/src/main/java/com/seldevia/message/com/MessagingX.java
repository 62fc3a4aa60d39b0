package com.seldevia.message.com;

public class MessagingX implements IMessagingX
{
    
    /**
     * Constructs an object of type MessagingX
     */
    public MessagingX()  {
    }

    /**
     *  public method initializes this component; does nothing
     */
    public void init(){
    }
}
