// Stand-in for the coolerfall download manager's Priority (not served): order in which queued requests start.
package com.coolerfall.download;

public enum Priority {
    LOW,
    NORMAL,
    HIGH
}
