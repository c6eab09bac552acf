// Stand-in for SmartRefreshLayout 1.x listener.OnRefreshLoadMoreListener (not served): the served 3.0.0-alpha kernel's type.
package com.scwang.smartrefresh.layout.listener

typealias OnRefreshLoadMoreListener = com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
