package com.xt.callshow.excellentcolor.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * 碎片根类: inflates setLayoutResId(), then calls initView() and initData() once the view exists,
 * so both may use requireView().
 */
abstract class BaseFragment : Fragment() {

    /**
     * @return 内容布局id
     */
    abstract fun setLayoutResId(): Int

    /**
     * 初始化视图, runs before initData()
     */
    abstract fun initView()

    /**
     * 获取数据
     */
    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
