// Stand-in for the PollFish SDK's Position: where the survey indicator sits.
package com.pollfish.constants;

public enum Position {
    MIDDLE_RIGHT
}
