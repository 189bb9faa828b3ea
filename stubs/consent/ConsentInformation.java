// Stand-in for the consent SDK's consent information: every refresh is a task that succeeds.
package consent;

import androidx.emoji2.text.r_2;

public class ConsentInformation {
    public r_2 createTask() {
        return new r_2();
    }
}
