// Stand-in for the AlgoriX ad SDK's native ad load parameters (the SDK can't be had here).
package com.dravavo.api;

public class DravaVoParam {
}
