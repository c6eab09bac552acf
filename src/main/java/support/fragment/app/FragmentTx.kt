package support.fragment.app

/** The fragment transaction that supportFragmentManager.beginTransaction() returns. */
typealias FragmentTx = androidx.fragment.app.FragmentTransaction
