/*
 * Declares callbacks taking progress text and publishing Parameters or text.
 */
package topologies;

import common.Parameters;

public interface IResultCallback
{
    void progress(String text);

    void publish(Parameters parameters);

    void publish(String text);
}
