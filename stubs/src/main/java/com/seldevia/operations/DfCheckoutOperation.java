/*
 * Stand-in for the platform's client library: the checkout operation. execute locks each object added for the
 * session user (checkout); the stand-in fetches no local copy.
 */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public class DfCheckoutOperation extends DfOperation implements IDfCheckoutOperation
{
    public DfCheckoutOperation() throws DfException
    {
        super("checkout");
    }

    public boolean execute() throws DfException
    {
        return execute(nodes);
    }

    void run(Node node, boolean deep) throws DfException
    {
        // Only the lock is taken here; the library's checkout also copies the content to a local
        // file.
        node.object.checkout();
    }
}
