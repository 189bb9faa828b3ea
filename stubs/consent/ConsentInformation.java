// Stand-in for the consent SDK's consent information: every refresh is a task that succeeds.
package consent;

public class ConsentInformation {
    public ConsentTask createTask() {
        return new ConsentTask();
    }
}
