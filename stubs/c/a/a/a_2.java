// Stand-in for the unidentified library class c.a.a.a_2, written for this project: the app only
// declares a field of this type (KtvMinVideoView.recorder) and never assigns it.
package c.a.a;

public class a_2 {
}
