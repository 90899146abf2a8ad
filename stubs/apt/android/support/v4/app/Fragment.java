// Stands in for the support library's Fragment, which arouter-compiler 1.5.2 looks up by name in
// every round (null there crashes it). On javac's source path only: -implicit:none writes no class.
package android.support.v4.app; public class Fragment {}
