/*
 * Shows a dialog that cannot be cancelled and lists roles in a RecyclerView. The adapter holds
 * which role is selected, and the dialog reads that only when confirm is tapped. With no selection
 * it shows a hint toast; otherwise it hands the role to the listener and closes.
 */
package com.quaneno.oa.biz.oa.biz.workflow.entrance.dialog

import android.content.Context
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.RoleInfo
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import kotlinx.android.synthetic.main.oa_dialog_select_role.*

class RoleSelectDialog(context: Context, private val roles: List<RoleInfo>?, private val listener: RoleSelectListener?) : AppCompatDialog(context) {

    lateinit var mAdapter: RoleAdapter

    init {
        setContentView(R.layout.oa_dialog_select_role)
        setupViews()
    }

    private fun setupViews() {
        // The back key and outside taps do not dismiss the dialog, so the confirm button is the
        // only way out.
        setCancelable(false)
        rv_role.layoutManager = LinearLayoutManager(context)
        mAdapter = RoleAdapter(context)
        mAdapter.setItems(roles)
        // A role is preselected only when the list has two or more entries. For example, with one
        // role nothing is preselected and the user must tap it; with two, roles[0] is preselected.
        mAdapter.setSelectedRole(if (roles != null && roles.size > 1) roles[0] else null)
        rv_role.adapter = mAdapter

        tv_confirm.setOnClickListener {
            val roleInfo = mAdapter.getSelectedRole()
            if (roleInfo == null) {
                ToastUtils.show(R.string.oa_select_role_check_tips)
            } else {
                listener?.onRoleSelected(roleInfo)
                dismiss()
            }
        }
    }

    interface RoleSelectListener {
        fun onRoleSelected(roleInfo: RoleInfo?)
    }

}
